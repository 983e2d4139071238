package com.braberex.desktop.gui;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import app.strings.StringTable;
import com.braberex.desktop.common.gui.MessageReporter;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Random;

import javax.swing.JPanel;

/**
 * Extends JPanel to implement Dockable
 */
public class DockPanel extends JPanel implements Dockable {

    /**
     * The drag & dock key associated with this dockable.
     */
    private DockKey dockKey;

    private Component addedComponent;

    private Component content;

    private MessageReporter reporter;

    /**
     * Constructs an Empty DockPanel.
     */
    public DockPanel() {
        //generate a random key for this dockable
        String key = String.valueOf(new Random().nextInt());
        // The key is a random int, so two empty panels can share a key and then compare equal.
        dockKey = new DockKey(key);
    }

    /**
     * Creates a new instance of DockPanel.
     * The specified component and the contained key (the return value of toString() on component) are added to the DockPanel.
     *
     * @param component the dockable to add
     */
    public DockPanel(Component component, MessageReporter reporter) {
        // The key starts from the component's toString() and is set again by add() inside init().
        dockKey = new DockKey(component.toString());
        this.reporter = reporter;
        this.init(component);
    }

    /**
     * Initialise the DockPanel with a component.
     *
     * @param component the dockable to add
     */
    public final void init(Component component) {
        // holds a single component
        this.setLayout(new GridLayout(1, 1));

        content = component;

        add(content);

        this.addedComponent = content;

        //allow the dockable to float
        getDockKey().setFloatEnabled(true);

        if (component.getClass().getName().endsWith
                (StringTable.getString(1700))) {
            // reporter is assigned before init() here; the no-arg constructor leaves it null, so
            // calling init() on such a panel fails at the icon lookup.
            getDockKey().setIcon(reporter.loadIcon(StringTable.getString(1709)));
        } else {
            getDockKey().setIcon(reporter.loadIcon(StringTable.getString(1722)));
        }
    }

    public final Component getContent() {
        return content;
    }

    public final DockKey getDockKey() {
        return dockKey;
    }

    public final Component getComponent() {
        return this;
    }

    /**
     * Every add replaces content and rekeys this dockable from the new component's toString(), so
     * equality with other panels changes with it.
     */
    public final Component add(Component component) {
        content = component;
        dockKey.setKey(component.toString());

        return super.add(component);
    }

    /**
     * Equality rests only on the dock key string; hashCode is not overridden, so hash-based
     * collections may treat equal panels as different.
     */
    public final boolean equals(Object o) {
        if (o instanceof DockPanel) {
            DockPanel dp = (DockPanel) o;
            return dp.getDockKey().getKey().equals(getDockKey().getKey());
        }

        return false;
    }


}
