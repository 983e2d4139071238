/*
 * Runs on the event thread from showDialog: fills the key field with the manager's current key,
 * then starts validation.
 */
package activation;

class ResultUpdater implements Runnable {
    /**
     * Outer class.
     */
    private final ActivationDialog dialog;

    /**
     * Constructor.
     * 
     * @param dialog Dialog.
     */
    ResultUpdater(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Thread run.
     */
    public final void run() {
        dialog.getCodeField().setText(dialog.getManager().getLicenseKey());
        dialog.startValidation();
    }
};
