package activation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window goes through requestClose, the same path as the cancel button.
 */
class DialogCloseListener extends WindowAdapter {
    /**
     * Outer class.
     */
    private final ActivationDialog dialog;

    /**
     * Constructor.
     * 
     * @param dialog Dialog.
     */
    DialogCloseListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Window closing.
     * 
     * @param e Window event.
     */
    public final void windowClosing(WindowEvent e) {
        dialog.requestClose();
    }
};
