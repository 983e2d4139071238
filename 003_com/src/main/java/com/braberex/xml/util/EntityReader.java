/*
 * Does the same entity rewriting as EntityFilter, but on a character Reader, with its own copy of
 * the table loaded from the same resource. The single-character read() drains pending before it
 * reads source. It resolves each name through the overridable lookupEntity, which falls back to
 * the static findEntity. The bulk read() is built on the single-character one, so every path
 * applies the same rewriting.
 */
package com.braberex.xml.util;

import app.strings.StringTable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EntityReader extends Reader {
  protected Reader source;
  private String pending;
  private static Hashtable entities;
  
  public EntityReader(Reader r) {
    this.source=r;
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
          // The loop ends at ';' or at end of input, and the ';' itself is not stored. The input
          // "&amp;x" therefore gives the name "amp" and leaves "x" unread.
          while (true) {
            if (c<0) break;
            b.append((char)c);
            c=this.source.read();
            if (c==';') break;
          }
          if (c<0) {
            this.pending=b.toString();
            return '&';
          }
          String entity=b.toString();
          String resolved=this.lookupEntity(entity);
          this.pending="";
          if (resolved==null) {
            this.pending=StringTable.getString(2114)+entity+StringTable.getString(2235);
          } else {
            for (int i=0; i<resolved.length(); i++) {
              char chr=resolved.charAt(i);
              this.pending+=StringTable.getString(2237)+((int)chr)+StringTable.getString(2235);
            }
          }
          return this.read();
        } else {
          // The '#' has been read and is not re-emitted directly; table string 2240 is queued in
          // its place behind the returned '&'.
          this.pending=StringTable.getString(2240);
          return '&';
        }
      } else {
        return c;
      }
    }
  }
  
  /**
   * Calls read() once per character until len characters are stored or the input ends. It returns
   * -1 only when the first call finds the end. With len 10 and 4 characters left, it returns 4,
   * and the next call returns -1.
   */
  public final int read(char buf[], int start, int len) throws IOException {
    int cnt=0;
    for (int i=start; i<start+len; i++) {
      int c=this.read();
      if (c<0) {
        if (cnt>0) {
          return cnt;
        } else {
          return -1;
        }
      } else {
        buf[i]=(char)c;
        cnt++;
      }
    }
    return cnt;
  }
  
  public final void close() throws IOException {
    this.source.close();
  }
  
  static {
    try {
      InputStream ins=(EntityReader.loaderClass==null?(EntityReader.loaderClass=EntityReader.classForName(StringTable.getString(2188))):EntityReader.loaderClass).getResourceAsStream(StringTable.getString(2220));
      InputStreamReader r=new InputStreamReader(ins);
      LineNumberReader rd=new LineNumberReader(r);
      String entsrc=rd.readLine();
      rd.close();
      entities=new Hashtable();
      StringTokenizer st=new StringTokenizer(entsrc, StringTable.getString(2233));
      while (st.hasMoreTokens()) {
        String name=st.nextToken();
        // A lone final name without a code is ignored. Each code is narrowed to a single char, so
        // only its low 16 bits are kept.
        if (st.hasMoreTokens()) {
          String token=st.nextToken();
          int value=Integer.parseInt(token, 16);
          char cvalue=(char)value;
          entities.put(name, ""+cvalue);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static final String findEntity(String name) {
    return (String)entities.get(name);
  }
  
  /**
   * read() resolves names through this non-final method, so a subclass can change the lookup
   * without touching the shared table.
   */
  public String lookupEntity(String name) {
    return EntityReader.findEntity(name);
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
