package com.braberex.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import app.strings.StringTable;

/**
 * Modified version of URLClassLoader that looks for client-local
 * classes before delegating to the parent class loader if necessary.
 * The normal URLClassLoader checks its parent for every class
 * loading but this inverts the order
 *
 */
public class URLFirstClassLoader extends URLClassLoader {
  /**
   * Public and mutable, but loadClass never reads it; it does not change the lookup order.
   */
  public static boolean parentFirst = true;

  static Class loaderClass;

  /**
   * Protected constructor, for derived classes.
   */
  protected URLFirstClassLoader(ClassLoader parent, URL urls[]) {
    super(urls, parent);
  }

  /**
   * Returns a new URLFirstClassLoader, given a parent loader and a list of
   * jar files represented as File objects.
   */
  public static final URLFirstClassLoader fromFiles(ClassLoader parent, File[] files) {
    URL[] urls=new URL[files.length];
    try {
      for (int i=0;i<urls.length;i++) {
        // File.toURL does not escape characters such as spaces; the URL is passed on as built.
        urls[i]=files[i].toURL();
      }
      return new URLFirstClassLoader(parent,urls);
    } catch (MalformedURLException ex) {
      throw new IllegalArgumentException(StringTable.getString(1606) + ex);
    }
  }

  public static final URLClassLoader fromUrls(ClassLoader parent, URL[] urls) {
    return new URLFirstClassLoader(parent, urls);
  }

  public static final URLClassLoader fromFile(File file) {
    // The parent is the loader of the class named in the table, looked up once and cached.
    return fromFiles((loaderClass==null?(loaderClass=classForName(StringTable.getString(1571))):loaderClass).getClassLoader(),new File[] {file});
  }

  public static final URLClassLoader newInstance(URL[] urls) {
    return fromUrls((loaderClass==null?(loaderClass=classForName(StringTable.getString(1571))):loaderClass).getClassLoader(), urls);
  }

  /**
   * Look for a class among the resources in the library files this
   * class loader knows about, before asking the parent loader.
   */
  protected final synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
    // The order is reversed from the usual one: first classes this loader already has, then its
    // own URLs, and only then the parent. So a class in these jars hides a copy in the parent,
    // including core classes, if the jars contain them.
    Class c=findLoadedClass(name);
    Class result=null;
    ClassLoader parent=getParent();
    if (c==null) {
      try {
        result=findClass(name);
      } catch (ClassNotFoundException e) {
      	// A failure here propagates as the parent's ClassNotFoundException.
      	result = parent.loadClass(name);
      }
    } else {
      result=c;
    }
    if (resolve) {
      resolveClass(result);
    }
    return result;
  }

  private static final Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
  }
}
