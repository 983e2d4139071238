/*
 * Swing action whose name, label, icon and accelerator are set from its arguments, using the
 * reporter held by MenuActions. Its command is a public no-argument method on the controller,
 * found by name once at construction and invoked by reflection on each action. The cursor shows as
 * busy during the call. Errors from the lookup or the call are reported through the reporter
 * rather than thrown. The shorter constructors pass null for the missing arguments.
 */
package com.braberex.desktop.gui;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import app.strings.StringTable;
import com.braberex.desktop.common.gui.MessageReporter;

public class ReflectiveAction extends AbstractAction {

    /**
     * Null when no command was given or the lookup failed; in that case an action does nothing
     * between the two cursor changes.
     */
    private Method commandMethod;

    /**
     * False unless code in this package sets it.
     */
    boolean commandEnabled;

    // a parent reference outer class
    private final MenuActions actions;

    public ReflectiveAction(MenuActions outer, String text, String icon) {
        this(outer, text, icon, null);
    }

    public ReflectiveAction(MenuActions outer, String text, String icon,
                            String command) {
        this(outer, text, icon, command, null);
    }

    public ReflectiveAction(MenuActions outer, String text, String icon,
                            String command, KeyStroke key) {
        // init the outer parent class reference
        this.actions = outer;

        // Each property is set only when its argument is non-null.
        if (text != null) {
            // MainMenuPanel.assignMnemonics reads this raw text value back to name the menu item,
            // while the formatted message below is what is displayed.
            putValue(StringTable.getString(346), text);

            String formattedText = MenuActions.getReporter(outer)
                    .formatMessage(text);
            putValue(StringTable.getString(1117), formattedText);
        }

        if (icon != null) {
            ImageIcon imageIcon = MenuActions.getReporter(outer)
                    .loadIcon(icon);
            putValue(StringTable.getString(1122), imageIcon);
        }

        if (command != null) {
            findCommandMethod(command);
        }

        if (key != null) {
            putValue(StringTable.getString(1132), key);
        }
    }

    private void findCommandMethod(String command) {
        try {
            // getMethod finds only public methods without parameters, including inherited ones;
            // when none matches, the error is reported and commandMethod stays null.
            commandMethod = MenuActions.getController(actions)
                    .getClass().getMethod(command, new Class[0]);
        } catch (NoSuchMethodException e) {
            MenuActions.getReporter(actions)
                    .reportError(StringTable.getString(1147), e, true);
        }
    }

    public final void actionPerformed(ActionEvent e) {
        // When commandEnabled is set and Ctrl is held, the event is ignored entirely.
        if (isCommandEnabled() && (e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
            return;
        }

        // Show busy cursor.
        MenuActions.getContext(actions).setCursor(
                MessageReporter.WAIT_CURSOR);

        // Invoke
        // command
        invokeCommand(e.getActionCommand());

        // Restore
        // cursor.
        MenuActions.getContext(actions).setCursor(null);
    }

    /**
     * The command argument is not used; the method found at construction is the one invoked.
     */
    protected void invokeCommand(String command) {
        try {
            if (commandMethod != null) {
                commandMethod.invoke(MenuActions
                        .getController(actions), new Object[0]);
            }
        } catch (IllegalAccessException ex) {
            MenuActions.getReporter(actions).reportError(
                    StringTable.getString(1147), ex, true);
        } catch (InvocationTargetException ex) {
            // The wrapper is unwrapped, so the reported error is the one thrown by the controller
            // method itself.
            MenuActions.getReporter(actions).reportError(
                    StringTable.getString(1147),
                    ex.getCause(), true);
        } catch (Exception ex) {
            MenuActions.getReporter(actions).reportError(
                    StringTable.getString(1147), ex, true);
        }
    }

    public final boolean isCommandEnabled() {
        return commandEnabled;
    }
}
