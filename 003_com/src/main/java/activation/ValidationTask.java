/*
 * Worker started by startValidation: fetches the remote expiry, shows a message if the lookup
 * failed, then returns control to the dialog.
 */
package activation;

import app.strings.StringTable;

class ValidationTask implements Runnable {
    /**
     * Outer class.
     */
    private final ActivationDialog dialog;

    /**
     * Constructor.
     * 
     * @param dialog Where to collect the request.
     */
    ValidationTask(ActivationDialog dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * Thread interface.
     */
    public final void run() {
        dialog.getManager().fetchRemoteExpiry();
        // fetchRemoteExpiry sets -2 when the remote call throws; onValidationFinished still runs
        // afterwards.
        if (dialog.getManager().getExpiry() == -2) {
            dialog
                    .getManager()
                    .getApplication()
                    .showMessage(
                            StringTable.getString(5887));
        }
        dialog.onValidationFinished();
    }
};
