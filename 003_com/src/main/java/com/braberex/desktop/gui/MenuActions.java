/*
 * Builds every menu Action for one controller in the constructor and exposes each as a public
 * final field. Nearly all are ReflectiveAction instances that target this object. Each gets a
 * label from StringTable, a null third argument, sometimes a further table string and sometimes a
 * KeyStroke. Open is the only OpenFileAction. The instance keeps the controller, that controller's
 * context and a MessageReporter. Package-level static accessors give other classes in this package
 * access to these three.
 */
package com.braberex.desktop.gui;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import com.braberex.desktop.common.gui.AppContext;
import com.braberex.desktop.common.gui.MessageReporter;

import app.strings.StringTable;

public class MenuActions
{
    /**
     * The context is copied from controller.context once, at construction. Later reassignment of
     * that field on the controller is not seen here.
     */
    private BraberexDesktopController controller;
    private AppContext context;
    private MessageReporter reporter;
	public final Action aboutAction;
	public final Action newAction;
	public final Action openRecentAction;
	public final Action openAction;
	public final Action closeAction;
	public final Action exportAction;
	public final Action printAction;
	public final Action saveAction;
	public final Action exportHtmlAction;
	public final Action saveAsAction;
	public final Action insertAction;
	public final Action helpAction;
	public final Action quitAction;
	public final Action fitAction;
	public final Action resetAction;
	public final Action selectAllAction;
	public final Action undoAction;
	public final Action redoAction;
	public final Action cutAction;
	public final Action copyAction;
	public final Action pasteAction;
	public final Action deleteAction;
	public final Action pageAction;
	public final Action zoomInAction;
	public final Action zoomOutAction;
	public final Action fontAction;
	public final Action findAction;
	public final Action replaceAction;
	public final Action previewAction;
	public final Action settingsAction;
    
    public MenuActions(BraberexDesktopController controller)
    {
        this.controller = controller;
        this.context = controller.context;
        // The reporter must be created after context is assigned, because it is handed that
        // context.
        this.reporter = new MessageReporter(this, this.context);
    
        // This is the platform's menu shortcut mask (Command on macOS, Ctrl elsewhere). New, open,
        // save and close use it.
        int Ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        // The system property must be set. A null value from getProperty would make toUpperCase
        // throw and abort the constructor.
        boolean propertyPrefixMatches = System.getProperty(StringTable.getString(427)).toUpperCase().startsWith(StringTable.getString(435));
    
        KeyStroke k;
     
        // About, select all, zoom in and find use the three-argument constructor, so they get only
        // a label.
        aboutAction = new ReflectiveAction(this, StringTable.getString(439), null);
    
        k = KeyStroke.getKeyStroke(KeyEvent.VK_N, Ctrl);
        newAction = new ReflectiveAction(this, StringTable.getString(449), null, StringTable.getString(471), k);
    
        openRecentAction = new ReflectiveAction(this, StringTable.getString(479), null, StringTable.getString(509));
    
        k = KeyStroke.getKeyStroke(KeyEvent.VK_O, Ctrl);
        // Open passes null both for the extra string and the third argument, and binds a
        // keystroke.
        openAction = new OpenFileAction(this, StringTable.getString(530), null, null, k);
    
        saveAsAction = new ReflectiveAction(this, StringTable.getString(544), null, StringTable.getString(565));
        
        // If the flag is true, close binds W plus the shortcut mask. Otherwise it binds F4 plus
        // the same mask.
        k = KeyStroke.getKeyStroke(propertyPrefixMatches ? KeyEvent.VK_W : KeyEvent.VK_F4, Ctrl);
        closeAction = new ReflectiveAction(this, StringTable.getString(578), null, StringTable.getString(593), k);
        
        exportAction = new ReflectiveAction(this, StringTable.getString(599), null, StringTable.getString(619));
        
        printAction = new ReflectiveAction(this, StringTable.getString(626), null, StringTable.getString(643));
        
        k = KeyStroke.getKeyStroke(KeyEvent.VK_S, Ctrl);
        saveAction = new ReflectiveAction(this, StringTable.getString(651), null, StringTable.getString(665), k);

        exportHtmlAction = new ReflectiveAction(this, StringTable.getString(670), null, StringTable.getString(686));

        insertAction = new ReflectiveAction(this, StringTable.getString(693), null, StringTable.getString(711));

        helpAction = new ReflectiveAction(this, StringTable.getString(724), null, StringTable.getString(735));

        // both the key and its modifier depend on the system property check
        k = KeyStroke.getKeyStroke(propertyPrefixMatches ? KeyEvent.VK_Q : KeyEvent.VK_F4, propertyPrefixMatches ? Ctrl : InputEvent.ALT_MASK);
        // For example, a true flag binds Q plus the shortcut mask, and a false flag binds Alt+F4.
        quitAction = new ReflectiveAction(this, StringTable.getString(741), null, StringTable.getString(755), k);

        selectAllAction = new ReflectiveAction(this, StringTable.getString(760), null);
        
        // Undo, redo, cut, copy and paste use a fixed CTRL_MASK rather than the platform shortcut
        // mask, so they stay on Ctrl even where menus use another key.
        k = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK);
        undoAction = new ReflectiveAction(this, StringTable.getString(770), null, StringTable.getString(784), k);
        
        k = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK);
        redoAction = new ReflectiveAction(this, StringTable.getString(789), null, StringTable.getString(803), k);

        k = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
        cutAction = new ReflectiveAction(this, StringTable.getString(808), null, StringTable.getString(821), k);

        k = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        copyAction = new ReflectiveAction(this, StringTable.getString(825), null, StringTable.getString(839), k);
        
        k = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
        pasteAction = new ReflectiveAction(this, StringTable.getString(844), null, StringTable.getString(859), k);
        
        // Delete, page setup, zoom out, font, replace, preview, settings, fit and reset have a
        // second table string but no keystroke.
        deleteAction = new ReflectiveAction(this, StringTable.getString(865), null, StringTable.getString(881));
        
        pageAction = new ReflectiveAction(this, StringTable.getString(888), null, StringTable.getString(907));
        
        zoomInAction = new ReflectiveAction(this, StringTable.getString(917), null);
        
        zoomOutAction = new ReflectiveAction(this, StringTable.getString(928), null, StringTable.getString(943));
        
        fontAction = new ReflectiveAction(this, StringTable.getString(953), null, StringTable.getString(975));
        
        findAction = new ReflectiveAction(this, StringTable.getString(991), null);
        
        replaceAction = new ReflectiveAction(this, StringTable.getString(1001), null, StringTable.getString(1013));
        
        previewAction = new ReflectiveAction(this, StringTable.getString(1020), null, StringTable.getString(1036));
        
        settingsAction = new ReflectiveAction(this, StringTable.getString(1050), null, StringTable.getString(1061));

        fitAction = new ReflectiveAction(this, StringTable.getString(1067), null, StringTable.getString(1083));

        resetAction = new ReflectiveAction(this, StringTable.getString(1090), null, StringTable.getString(1106));
    }

    /**
     * Static package-private accessors take the instance explicitly. They give classes in this
     * package read access to the private fields without making those fields public.
     */
    static final MessageReporter getReporter(MenuActions actions)
    {
        return actions.reporter;
    }

    static final BraberexDesktopController getController(MenuActions actions)
    {
        return actions.controller;
    }

    static final AppContext getContext(MenuActions actions)
    {
        return actions.context;
    }
}
