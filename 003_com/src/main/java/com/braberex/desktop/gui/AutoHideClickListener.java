/*
 * Mouse listener that sets a clicked auto-hide button's font back to plain, undoing the bold that
 * AutoHideDesktop applies when it highlights the button.
 */
package com.braberex.desktop.gui;

import com.vlsolutions.swing.docking.AutoHideButton;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AutoHideClickListener extends MouseAdapter {

    private final AutoHideDesktop desktop;

    AutoHideClickListener(AutoHideDesktop desktop) {
        super();
        this.desktop = desktop;
    }

    public final void mouseClicked(MouseEvent event) {
        // The cast relies on this listener being attached only to AutoHideButton instances.
        AutoHideButton autoHideButton = (AutoHideButton) event.getComponent();

        autoHideButton.setFont(autoHideButton.getFont().deriveFont(Font.PLAIN));
    }
}
