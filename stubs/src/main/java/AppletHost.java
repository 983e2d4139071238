/*
 * Stand-in for an applet host (a browser or the desktop program), which these sources do not
 * hold: it does the host's part for a language applet and no more.
 *
 *   java -cp stubs/target/stubs.jar:001_E/target/001_E.jar AppletHost BraberexApplet_desktop_de
 */
import java.applet.Applet;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletHost {

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).newInstance();
		Frame frame = new Frame(args[0]);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		// No AppletStub is set, so getParameter throws here.
		frame.add(applet);
		applet.init();
		frame.setSize(480, 320);
		frame.setVisible(true);
		applet.start();
	}

}
