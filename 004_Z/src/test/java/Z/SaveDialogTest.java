package Z;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import testkit.SaveDialogChecks;

/**
 * The checks live in SaveDialogChecks; each hook here forwards to one SaveDialog.
 */
public class SaveDialogTest extends SaveDialogChecks {

	private final SaveDialog dialog = new SaveDialog();

	protected int show(File current, int flags) {
		// The title is fixed, and the third argument is always null.
		return dialog.showDialog("Opslaan", current, null, flags);
	}

	protected File selectedFile() {
		return dialog.getSelectedFile();
	}

	protected int selectedFlag() {
		return dialog.getFilterFlag();
	}

	protected void addOption(String text, boolean selected) {
		dialog.addOption(text, selected);
	}

	protected boolean isOptionSelected(String text) {
		return dialog.isOptionSelected(text);
	}

	protected void read(InputStream in, OutputStream out) throws IOException {
		// readResponse is static, so it needs no dialog.
		SaveDialog.readResponse(in, out);
	}

}
