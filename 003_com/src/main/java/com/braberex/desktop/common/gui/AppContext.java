/*
 * Declares the shared services that a desktop window's parts use: the locale with its localized
 * and fallback bundles, an XML parser, builder and transformer, the main frame and its cursor, a
 * sink for message envelopes, and lookup of class-path resources and the base directory.
 * DefaultAppContext implements it, and MessageReporter and PreferenceStore consume it.
 */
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

public interface AppContext {
    Locale getLocale();

    ResourceBundle getResources();

    ResourceBundle getFallbackResources();

    SAXParser getSaxParser();

    DocumentBuilder getDocumentBuilder();

    Transformer getTransformer();

    void setCursor(Cursor cursor);

    JFrame getFrame();

    void handleMessage(Envelope envelope);

    URL getResource(String str);

    InputStream getResourceStream(String str);

    File getBaseDirectory();
}
