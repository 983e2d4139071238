package activation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the activate button's action to the dialog, which runs the key check on the event
 * thread.
 */
class ActivateListener implements ActionListener {
    /**
     * Outer class.
     */
    private final ActivationDialog dialog;

    /**
     * Constructor.
     * 
     * @param dialog Dialog.
     */
    ActivateListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Activate listener.
     * 
     * @param e Event.
     */
    public final void actionPerformed(ActionEvent e) {
        dialog.requestActivate(e);
    }
};
