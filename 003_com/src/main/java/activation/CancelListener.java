package activation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel closes through requestClose, so a finished session still saves the license there.
 */
class CancelListener implements ActionListener {
    /**
     * Outer class.
     */
    private final ActivationDialog dialog;

    /**
     * Constructor.
     * 
     * @param dialog Dialog.
     */
    CancelListener(ActivationDialog dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * Cancel listener.
     * 
     * @param e Action event.
     */
    public final void actionPerformed(ActionEvent e) {
        dialog.requestClose();
    }
};
