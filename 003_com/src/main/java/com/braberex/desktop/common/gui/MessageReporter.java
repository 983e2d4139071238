/*
 * Turns resource keys into localized, optionally formatted text and hands that text to the
 * AppContext as envelopes of a chosen category, with the reporter as source. The reportError
 * family sends warnings, reportException sends info envelopes, reportCritical and the message
 * helpers send critical ones, and showMessage sends debug ones; the context decides how each
 * category is shown. The class also builds buttons and icons from resource keys. It creates one
 * XmlTransformer on first request, built on the context's XML objects.
 */
package com.braberex.desktop.common.gui;

import app.core.Envelope;
import app.strings.StringTable;
import settings.XmlTransformer;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

public class MessageReporter {
    private Object owner;
    private AppContext context;

    /**
     * The busy cursor shown while a command runs.
     */
    public static final Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);

    /**
     * Both arguments are required; owner is the source of missing-key warnings and, when it is an
     * ActionListener, the listener of configured buttons.
     */
    public MessageReporter(Object owner, AppContext context) {
        if (owner == null || context == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
        this.context = context;
    }

    public final void reportFormatted(String formatId, Throwable error, boolean showError, Object[] args) {
        String text = formatArgs(formatId, args);
        // The error's text is appended only when showError is set, but the error is attached to
        // the envelope either way, so DefaultAppContext still prints its stack trace.
        if ((error != null) && (showError)) {
            text = text + StringTable.getString(1167) + error + StringTable.getString(389);
        }
        Envelope envelope = new Envelope(this, Envelope.LABEL_WARNING, text);
        envelope.setFailure(error);
        context.handleMessage(envelope);
    }

    public final void reportError(String formatId, Throwable error, boolean showError) {
        reportFormatted(formatId, error, showError, new Object[0]);
    }

    public final void reportErrorWithArg(String formatId, Throwable error, boolean showError, Object arg) {
        reportFormatted(formatId, error, showError, new Object[] { arg });
    }

    public final void reportWithArg(String formatId, Object arg) {
        reportFormatted(formatId, null, false, new Object[] { arg });
    }

    public final void reportExceptionWithArgs(String formatId, Throwable error, Object[] args) {
        String text = formatArgs(formatId, args);
        if (error != null) {
            // Unlike reportFormatted, this method always appends the error text and also prints
            // the trace itself.
            error.printStackTrace();
            text = text + StringTable.getString(1167) + error + StringTable.getString(389);
        }
        // In DefaultAppContext an info envelope also disposes the main frame after it is shown.
        Envelope envelope = new Envelope(this, Envelope.LABEL_INFO, text);
        envelope.setFailure(error);
        context.handleMessage(envelope);
    }

    public final void reportException(String formatId, Throwable error) {
        reportExceptionWithArgs(formatId, error, new Object[0]);
    }

    public final void reportCriticalFormatted(String key, Throwable error, boolean showError, Object[] args) {
        String text = formatArgs(key, args);
        if ((error != null) && (showError)) {
            text = text + StringTable.getString(1167) + error + StringTable.getString(389);
        }
        Envelope envelope = new Envelope(this, Envelope.LABEL_CRITICAL, text);
        envelope.setFailure(error);
        context.handleMessage(envelope);
    }

    public final void reportCritical(String formatId, Object[] args) {
        reportCriticalFormatted(formatId, null, false, args);
    }

    /**
     * This helper and the next two send critical envelopes with no error attached.
     */
    public final void reportMessage(String formatId) {
        reportCritical(formatId, new Object[0]);
    }

    public final void showMessageWithArg(String formatId, Object messageArg) {
        reportCritical(formatId, new Object[] { messageArg });
    }

    public final void reportMessageWithArgs(String formatId, Object firstArg, Object secondArg) {
        reportCritical(formatId, new Object[] { firstArg, secondArg });
    }

    public final void showFormatted(String formatId, Object[] args) {
        String text = formatArgs(formatId, args);
        // Debug envelopes carry no failure; DefaultAppContext shows them with an information icon
        // unless they are flagged.
        Envelope envelope = new Envelope(this, Envelope.LABEL_DEBUG, text);
        context.handleMessage(envelope);
    }

    public final void showMessage(String formatId) {
        showFormatted(formatId, new Object[0]);
    }

    public final String formatArgs(String formatId, Object[] args) {
        String value = formatId;
        try {
            // Looks up the key in the localized bundle; when the key is missing, a warning
            // envelope is sent with the owner as source, and the raw key is returned with no
            // arguments applied.
            value = context.getResources().getObject(formatId).toString();
        } catch (MissingResourceException ex) {
            Envelope envelope = new Envelope(owner, Envelope.LABEL_WARNING, StringTable.getString(354) + formatId + StringTable.getString(385) + context.getLocale() + StringTable.getString(389));
            context.handleMessage(envelope);
            return formatId;
        }
        // Without arguments the text is returned untouched, so MessageFormat quoting rules do not
        // apply to plain messages.
        if ((args == null) || (args.length <= 0)) {
            return value;
        }
        try {
            // A string-table replacement runs on the pattern before MessageFormat parses it with
            // the context's locale; for the pattern File {0} and the argument a.txt, the result is
            // File a.txt. On any failure the pattern is returned unformatted, after the
            // replacement.
            value = value.replaceAll(StringTable.getString(391), StringTable.getString(393));
            MessageFormat formatter = new MessageFormat(value, context.getLocale());
            return formatter.format(args);
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
        }
        return value;
    }

    public final String formatWithArg(String formatId, Object messageArg) {
        return formatArgs(formatId, new Object[] { messageArg });
    }

    public final String formatMessage(String formatId) {
        return formatArgs(formatId, new Object[0]);
    }

    public final String getFallbackString(String key) {
        String value = key;
        try {
            // Reads from the fallback bundle instead; a missing key is reported with its exception
            // attached, and the key itself is returned.
            value = context.getFallbackResources().getObject(key).toString();
        } catch (MissingResourceException ex) {
            Envelope envelope = new Envelope(owner, Envelope.LABEL_WARNING, StringTable.getString(354) + key + StringTable.getString(385) + context.getLocale() + StringTable.getString(389));
            envelope.setFailure(ex);
            context.handleMessage(envelope);
        }
        return value;
    }

    public final ImageIcon loadIcon(String resourceName) {
        // The name is resolved through the context's prefix rule; when nothing is found, a
        // critical message naming the resource is reported and null is returned.
        URL url = context.getResource(resourceName);
        if (url != null) {
            return new ImageIcon(url);
        }
        showMessageWithArg(StringTable.getString(1171), resourceName);
        return null;
    }

    /**
     * The key serves as the action command and, unless an icon loads, as the button text.
     */
    public final AbstractButton configureButton(Container container, AbstractButton button, String key, String iconId) {
        return configureButtonWithIcon(container, button, key, null, iconId);
    }

    public final AbstractButton configureButtonWithIcon(Container container, AbstractButton button, String name, String value, String iconId) {
        ImageIcon buttonIcon = null;
        button.setActionCommand(name);
        // Buttons notify the owner only when it implements ActionListener.
        if ((owner instanceof ActionListener)) {
            button.addActionListener((ActionListener)owner);
        }

        if (value != null) {
            // Here value is a resource key, and its localized text becomes the label.
            value = formatMessage(value);
            button.setText(value);
        }
        if (iconId != null) {
            buttonIcon = loadIcon(iconId);
            if (buttonIcon != null) {
                button.setIcon(buttonIcon);
                // Icon-only buttons get a one-pixel margin so they stay compact.
                if (value == null) {
                    button.setMargin(new Insets(1, 1, 1, 1));
                }
            }
        }
        // When there is neither text nor a loaded icon, the raw name is shown so the button is
        // never blank.
        if ((buttonIcon == null) && (value == null)) {
            button.setText(name);
        }
        container.add(button);
        return button;
    }

    private XmlTransformer xmlTools;

    public final XmlTransformer getXmlTools() {
        // Built on the first call from the context's shared parser, builder and transformer, then
        // reused by every later call.
        if (xmlTools == null) {
            xmlTools = new XmlTransformer(context.getSaxParser(), context.getDocumentBuilder(), context.getTransformer());
        }
        return xmlTools;
    }
}
