package com.braberex.desktop.common.gui;

import app.core.Envelope;

import java.awt.Cursor;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.Transformer;

/**
 * Services a UI component needs: locale and bundles, XML tools, the main frame, message display
 * and resource lookup.
 */
public abstract interface AppContext {
    public abstract Locale getLocale();

    public abstract ResourceBundle getResources();

    public abstract ResourceBundle getFallbackResources();

    public abstract SAXParser getSaxParser();

    public abstract DocumentBuilder getDocumentBuilder();

    public abstract Transformer getTransformer();

    public abstract void setCursor(Cursor cursor);

    public abstract JFrame getFrame();

    public abstract void handleMessage(Envelope envelope);

    public abstract URL getResource(String str);

    public abstract InputStream getResourceStream(String str);

    public abstract File getBaseDirectory();
}
