/*
 * Gives an embedded applet the AppletContext it would otherwise get from a browser, backed by the
 * host HtmlBraberexApplet. Only the host applet can be found by name. Document requests open the
 * system browser through BrowserLauncher on a background thread. Named input streams are kept in a
 * table so the applet can store and retrieve them.
 */
package com.braberex.desktop.common.gui;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.BrowserLauncherRunner;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

class AppletContextImpl implements AppletContext {
    /**
     * Holds the streams stored by setStream, keyed by name; a key is present only while its stream
     * is non-null.
     */
    private Hashtable streams;
    private BrowserLauncher launcher;
    private final HtmlBraberexApplet hostApplet;

    private AppletContextImpl(HtmlBraberexApplet applet) {
        hostApplet = applet;
        streams = new Hashtable();
    }

    public final AudioClip getAudioClip(URL url) {
        return null;
    }

    public final Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    /**
     * Matches only the host applet's own name; a null name throws NullPointerException from
     * equals.
     */
    public final Applet getApplet(String appletName) {
        return (appletName.equals((hostApplet.applet.getName()))) ? hostApplet.applet : null;
    }

    public final Enumeration getApplets() {
        return new AppletEnumeration(this);
    }

    /**
     * The launcher is created on the first call and reused afterward, and each call starts a new
     * thread so the caller does not wait for the browser. Any failure, including creating the
     * launcher, is only printed.
     */
    public final void showDocument(URL url) {
        try {
            if (launcher == null) {
                launcher = new BrowserLauncher(null);
            }
            BrowserLauncherRunner runnable = new BrowserLauncherRunner(launcher, url.toString(), null);
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The target frame name is ignored, so every document goes to the external browser.
     */
    public final void showDocument(URL url, String target) {
        showDocument(url);
    }

    public final void showStatus(String status) {
    }

    public final void setStream(String key, InputStream stream) {
        // A null stream removes the key.
        if (stream == null)
            streams.remove(key);
        else
            streams.put(key, stream);
    }

    public final InputStream getStream(String key) {
        return (InputStream)streams.get(key);
    }

    public final Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }

    /**
     * The access argument is not used; this constructor only delegates to the private one.
     */
    AppletContextImpl(HtmlBraberexApplet applet, ContextAccess access) {
        this(applet);
    }

    /**
     * Static accessor for the host applet of the given context.
     */
    static final HtmlBraberexApplet getHostApplet(AppletContextImpl that) {
        return that.hostApplet;
    }
}
