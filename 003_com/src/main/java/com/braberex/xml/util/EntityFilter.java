/*
 * Wraps a byte stream and rewrites entity references as they are read, using one name-to-character
 * table that every instance shares, loaded once in the static initializer from a class-path
 * resource. read() queues the characters it still owes in pending and returns them one per call
 * before it reads source again. A name found in the table becomes one numeric reference per
 * character of its value. An unknown name is wrapped in table strings and passed on.
 */
package com.braberex.xml.util;

import app.strings.StringTable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EntityFilter extends InputStream {
  protected InputStream source;
  private String pending;
  private static Hashtable entities;
  
  public EntityFilter(InputStream ins) {
    this.source=ins;
    this.pending="";
  }
  
  // Replaces named entities by numeric character references; unknown names are passed through.
  public final int read() throws IOException {
    if (this.pending.length()>0) {
      int c=this.pending.charAt(0);
      this.pending=this.pending.substring(1);
      return c;
    } else {
      int c=this.source.read();
      if (c=='&') {
        c=this.source.read();
        if (c!='#') {
          StringBuffer b=new StringBuffer();
          // Collects the name up to but not including ';'. The first character after '&' is
          // appended before any check for ';', so it always becomes part of the name.
          while (true) {
            if (c<0) break;
            b.append((char)c);
            c=this.source.read();
            if (c==';') break;
          }
          // The input ended before ';', so '&' is returned now and the partial name is queued. The
          // text then passes through unchanged, and the next call after it returns -1.
          if (c<0) {
            this.pending=b.toString();
            return '&';
          }
          String entity=b.toString();
          String resolved=EntityFilter.resolveEntity(entity);
          this.pending="";
          if (resolved==null) {
            this.pending=StringTable.getString(2114)+entity+StringTable.getString(2235);
          } else {
            for (int i=0; i<resolved.length(); i++) {
              char chr=resolved.charAt(i);
              this.pending+=StringTable.getString(2237)+((int)chr)+StringTable.getString(2235);
            }
          }
          // pending now holds the replacement, so the recursive call returns its first character.
          return this.read();
        } else {
          // For '&#' the '#' has already been consumed, so '&' is returned now and table string
          // 2240 is queued in its place.
          this.pending=StringTable.getString(2240);
          return '&';
        }
      } else {
        return c;
      }
    }
  }
  
  // Closing the filter closes the stream it reads, as EntityReader does.
  public final void close() throws IOException {
    this.source.close();
  }
  
  public static final String resolveEntity(String name) {
    return EntityFilter.findEntity(name);
  }
  
  public static final String findEntity(String name) {
    return (String)entities.get(name);
  }
  
  static {
    try {
      InputStream ins=(EntityFilter.loaderClass==null?(EntityFilter.loaderClass=EntityFilter.classForName(StringTable.getString(2188))):EntityFilter.loaderClass).getResourceAsStream(StringTable.getString(2220));
      InputStreamReader r=new InputStreamReader(ins);
      LineNumberReader rd=new LineNumberReader(r);
      String entsrc=rd.readLine();
      rd.close();
      entities=new Hashtable();
      StringTokenizer st=new StringTokenizer(entsrc, StringTable.getString(2233));
      while (st.hasMoreTokens()) {
        String name=st.nextToken();
        if (st.hasMoreTokens()) {
          String token=st.nextToken();
          // Tokens come in pairs of a name and a hexadecimal code. For example, "41" parses to 65
          // and is stored as the one-character string "A". A final name with no code after it is
          // skipped.
          int value=Integer.parseInt(token, 16);
          char cvalue=(char)value;
          entities.put(name, ""+cvalue);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static Class classForName(String className) {
    try { return Class.forName(className); }
    catch (ClassNotFoundException x) {
    throw (NoClassDefFoundError)
    new NoClassDefFoundError().initCause(x); }
  }

  // Cached class used to locate the entity table resource
  static Class loaderClass;
}
