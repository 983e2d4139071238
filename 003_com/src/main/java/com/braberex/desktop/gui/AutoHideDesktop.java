package com.braberex.desktop.gui;

import com.vlsolutions.swing.docking.AutoHideButton;
import com.vlsolutions.swing.docking.Dockable;
import com.vlsolutions.swing.docking.DockingDesktop;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class AutoHideDesktop extends DockingDesktop implements ActionListener {

    //button selected
    private AutoHideButton selectedButton = null;

    /**
     * Bolds every button that corresponds to dockable and remembers the last one
     * as the selected button.
     *
     * @param dockable the dockable whose buttons are bolded
     */
    public final void highlightButton(Dockable dockable) {

        Component[] components = leftBorderPane.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof AutoHideButton) {

                AutoHideButton autoHideButton = (AutoHideButton) components[i];

                // A matching button gets the click listener once, however often it is highlighted.
                if (autoHideButton.getDockable().equals(dockable)) {
                    autoHideButton.setFont(autoHideButton.getFont().deriveFont(Font.BOLD));

                    //adds the mouse listener for this button
                    boolean listening = false;
                    for (MouseListener listener : autoHideButton.getMouseListeners())
                        listening |= listener instanceof AutoHideClickListener;
                    if (!listening)
                        autoHideButton.addMouseListener(new AutoHideClickListener(this));
                    // With several matches, the last one becomes the selected button.
                    selectedButton = autoHideButton;
                }
            }
        }
    }

    /**
     * Removes the bold font from all auto-hide buttons except the selected one,
     * and clears the selection.
     */
    public final void resetHighlight() {
        Component[] components = leftBorderPane.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof AutoHideButton) {

                AutoHideButton autoHideButton = (AutoHideButton) components[i];
                // The selected button keeps its bold font once, and the selection is then cleared,
                // so the next reset un-bolds it.
                if (!autoHideButton.equals(selectedButton)) {
                    autoHideButton.setFont(autoHideButton.getFont()
                            .deriveFont(Font.PLAIN));

                } else {
                    selectedButton = null;
                }
            }
        }
    }

    public final void actionPerformed(ActionEvent event) {
        Component source = (Component) event.getSource();
        source.setFont(source.getFont().deriveFont(Font.PLAIN));
    }

}
