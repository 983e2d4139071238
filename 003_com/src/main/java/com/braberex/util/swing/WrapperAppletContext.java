/*
 * Supplies the AppletContext that AppletWrapper gives its applet. Applet lookups resolve only to
 * the one wrapped applet, and images come from the default AWT toolkit. Documents open in a
 * browser on a background thread, and named input streams are kept in a table. Audio clip requests
 * return null and status text is discarded.
 */
package com.braberex.util.swing;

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

class WrapperAppletContext implements AppletContext {
    /**
     * Backs setStream, getStream and getStreamKeys; being a Hashtable, it throws
     * NullPointerException on a null key or stream.
     */
    private Hashtable streams;
    private final AppletWrapper wrapper;
    
    /**
     * Reached only through the package-private constructor below.
     */
    private WrapperAppletContext(AppletWrapper wrapper) {
        this.wrapper = wrapper;
        streams = new Hashtable();
    }
    
    public final AudioClip getAudioClip(URL url) {
        return null;
    }
    
    public final Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }
    
    public final Applet getApplet(String name) {
        // A null name throws NullPointerException; only the wrapped applet's name can match.
        if (name.equals(AppletWrapper.appletOf(wrapper).getName())) {
            return AppletWrapper.appletOf(wrapper);
        } else {
            return null;
        }
    }
    
    public final Enumeration getApplets() {
        return new AppletEnumeration(this);
    }
    
    private edu.stanford.ejalbert.BrowserLauncher launcher;
    public final void showDocument(URL url) {
        try {
            // The BrowserLauncher is created on first use and then reused for every later call.
            if (launcher == null) {
                launcher = new edu.stanford.ejalbert.BrowserLauncher(null);
            }
            final edu.stanford.ejalbert.BrowserLauncherRunner browser =
            new edu.stanford.ejalbert.BrowserLauncherRunner(launcher, url.toString(), null);
            // Each call starts a new thread so the caller does not wait for the browser; this
            // local shadows the launcher field.
            final Thread launcher = new Thread(browser);
            launcher.start();
        } catch (Exception ex) {
            // Failures are only printed, so callers never see an exception.
            ex.printStackTrace();
        }
    }
    
    /**
     * The target frame is ignored and the URL goes to the same browser launch.
     */
    public final void showDocument(URL url, String target) {
        showDocument(url);
    }
    
    public final void showStatus(String status) {
    }
    
    public final void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }
    
    public final InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }
    
    public final Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }

    /**
     * The access argument is ignored; AppletWrapper passes null.
     */
    WrapperAppletContext(AppletWrapper wrapper, ContextAccess access) {
        this(wrapper);
    }

    /**
     * Lets AppletEnumeration reach the wrapper's applet.
     */
    static final AppletWrapper wrapperOf(WrapperAppletContext context) {
        return context.wrapper;
    }
}
