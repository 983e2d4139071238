package app.diagnostics;

import app.paths.ClassLocator;
import app.strings.StringTable;

import com.braberex.desktop.gui.BraberexDesktopController;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.FutureTask;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*
 * Implements the logic for running the native tool
 */
public class NativeToolRunner {
	
	/* Runs the native tool contained in the app directory. */
	public final void runBundledTool() {
		// Run only on the expected operating system
		String os = System.getProperty(StringTable.getString(427)).toUpperCase();
		// Any other operating system returns silently with no dialog.
		if (!os.startsWith(StringTable.getString(435))) {
			return;
		}
		// Get the tool's URL
		URL toolURL = this.getClass().getResource(StringTable.getString(8514));
		// A bundled resource takes precedence over the copy in the application directory.
		File toolLocation;
		// If the tool is not among the resources, look in the
		// application's directory
		if (toolURL == null) {
			// Get the tool location
			toolLocation = new File(BraberexDesktopController.staticContext.getBaseDirectory(),
					StringTable.getString(8528));
			System.out.println(StringTable.getString(8562) + toolLocation.getAbsolutePath());
		} else {
			// Decode the resource path, escaped non-ASCII characters included
			String path = ClassLocator.decodePath(toolURL.getPath());
			toolLocation = new File(path);
		}
		// Check whether the tool exists
		if (!toolLocation.exists()) {
			// A missing tool only warns. The application keeps running.
			this.showErrorDialog();
			return;
		}
		Runtime runtime = Runtime.getRuntime();
		try {
			// Run the tool
			Process tool = runtime.exec(new String[] { toolLocation.getAbsolutePath() });
			// The tool is given no input.
			tool.getOutputStream().close();
			try {
				// Both outputs are read while the tool runs, standard error on a thread of its own,
				// so a tool that fills an output pipe buffer is never left blocked on it.
				final InputStream errorStream = tool.getErrorStream();
				FutureTask<String> errorReader = new FutureTask<String>(() -> readStream(errorStream));
				new Thread(errorReader).start();
				// Redirect output streams
				String toolInLog = this.readStream(tool.getInputStream());
				String toolErrorLog = errorReader.get();
				tool.waitFor();
				// Get the exit code
				int exitValue = tool.exitValue();
				System.out.println(StringTable.getString(8580) + exitValue);
				System.out.println(toolInLog + toolErrorLog);
				// A non-zero exit code means a failure
				if (exitValue != 0) {
					// Any non-zero exit code ends the application through the failure dialog.
					this.showFailureDialog(toolInLog + toolErrorLog);
				}
			} catch (Exception ex) {
				// This catch also covers interruption of the wait. Both catch paths show the
				// dialog with no tool output.
				this.showFailureDialog(null);
			}
		} catch (IOException ex) {
			this.showFailureDialog(null);
		}
	}

	/* Shows a warning dialog when the tool cannot be found */
	public final void showErrorDialog() {
		String message;
		message = StringTable.getString(8783);
		JOptionPane.showMessageDialog(null, message, StringTable.getString(8817), JOptionPane.WARNING_MESSAGE);
	}

	/* Shows a failure dialog box and exits the application */
	public final void showFailureDialog(String errorMessage) {
		String message, title;
		JPanel panel = new JPanel();
		JPanel infoContainer = new JPanel();
		GridLayout layout = new GridLayout(0, 1);
		layout.setVgap(6);
		infoContainer.setLayout(layout);

		panel.setLayout(new BorderLayout());

		// First line of text
		infoContainer.add(new JLabel(StringTable.getString(8587)));

		// Second line of text
		infoContainer.add(new JLabel(StringTable.getString(8614)));

		// Optional line of text that shows the error output of the tool
		message = "";
		if (errorMessage != null && errorMessage.length() > 0) {
			infoContainer.add(new JLabel(StringTable.getString(8715)));
			message = errorMessage;

			JScrollPane scrollPane = new JScrollPane();
			JTextArea textArea = new JTextArea(message, 10, 60);
			textArea.setEditable(false);
			textArea.setLineWrap(true);
			scrollPane.setViewportView(textArea);

			panel.add(scrollPane, StringTable.getString(1198));
		}

		panel.add(infoContainer, StringTable.getString(7329));

		title = StringTable.getString(8744);
		JOptionPane.showMessageDialog(null, panel, title, JOptionPane.ERROR_MESSAGE);
		System.exit(1);
	}

	/* Reads a whole stream, one byte per character */
	private final String readStream(InputStream inputStream) {
		StringBuffer inputText = new StringBuffer();
		try {
			int in;
			in = inputStream.read();
			while (in >= 0) {
				inputText.append((char) in);
				in = inputStream.read();
			}
			inputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return inputText.toString();
	}
}
