import com.braberex.formula.calculator.E_2;

/**
 * German desktop build of the BRABEREX applet; prints the build information
 * before delegating to the calculator applet's initialisation.
 */
public class BraberexApplet_desktop_de extends E_2 {

	public final void init() {
		// These lines print before super.init(), so they appear even if initialisation fails.
		System.out.println("BraberexApplet Build 0927");
		System.out.println("$Id: version.properties,v 1.141 2008/09/16 09:43:03 cvs Exp $");
		super.init();
	}

}
