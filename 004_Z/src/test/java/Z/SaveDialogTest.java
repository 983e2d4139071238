package Z;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

import testkit.SaveDialogChecks;

public class SaveDialogTest extends SaveDialogChecks {

	private final SaveDialog dialog = new SaveDialog();

	protected int show(File current, int flags) {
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
		SaveDialog.readResponse(in, out);
	}

	@Test(timeout = 10000) // a reader that misses the end of its input loops for ever
	public void readerThrowsEOFExceptionOnASkippedBlockCutShort() throws IOException {
		byte[] whole = blocks(7, "skipped", 29, "data", 18, "");
		try {
			read(new ByteArrayInputStream(Arrays.copyOf(whole, 8 + 3)), new ByteArrayOutputStream());
			fail("skipped block cut short");
		} catch (EOFException expected) {
		}
	}
}
