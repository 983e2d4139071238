/*
 * Supplies the AppletStub for an applet hosted by HtmlBraberexApplet, answering parameter, base
 * URL and context queries from the host's parameter table and fields. The applet is always
 * reported as inactive, and resize requests are logged before they are applied to the host.
 */
package com.braberex.desktop.common.gui;

import app.strings.StringTable;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;

class AppletStubImpl implements AppletStub {
    private final HtmlBraberexApplet applet;

    public AppletStubImpl(HtmlBraberexApplet applet) {
        this.applet = applet;
    }

    public final boolean isActive() {
        return false;
    }

    public final URL getDocumentBase() {
        return this.applet.getDocumentBase();
    }

    public final URL getCodeBase() {
        try {
            // The code base comes from a host parameter whose key is read from the string table; a
            // missing parameter and a malformed URL both give null, and the malformed case prints
            // its stack trace first.
            String urlString = this.applet.parameters.getProperty(StringTable.getString(1549));
            if (urlString == null) {
                return null;
            }
            return new URL(urlString);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public final String getParameter(String name) {
        // Names are lower-cased before lookup, so the parameter table must hold lower-case keys; a
        // request for Width finds only an entry stored as width.
        return this.applet.parameters.getProperty(name.toLowerCase());
    }

    public final AppletContext getAppletContext() {
        return this.applet.appletContext;
    }

    public final void appletResize(int width, int height) {
        System.out.println(StringTable.getString(7072));
        this.applet.setSize(width, height);
    }
}
