/*
 * Runs the shared save-dialog checks of SaveDialogChecks against FileChooser, each hook handing
 * straight on to the matching FileChooser method.
 */
package Z;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import testkit.SaveDialogChecks;

public class FileChooserTest extends SaveDialogChecks {

	private final FileChooser dialog = new FileChooser();

	protected int show(File current, int flags) {
		// The title Salva and the flags are passed through; the third argument is always null
		// here.
		return dialog.showDialog("Salva", current, null, flags);
	}

	protected File selectedFile() {
		return dialog.getSelectedFile();
	}

	protected int selectedFlag() {
		return dialog.selectedFilterFlag();
	}

	protected void addOption(String text, boolean selected) {
		dialog.addOption(text, selected);
	}

	protected boolean isOptionSelected(String text) {
		return dialog.isOptionSelected(text);
	}

	protected void read(InputStream in, OutputStream out) throws IOException {
		// copyData is static, so this hook needs no chooser state.
		FileChooser.copyData(in, out);
	}

}
