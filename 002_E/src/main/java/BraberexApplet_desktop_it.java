/*
 * Prints a build banner and a version id to standard output, then runs the inherited init.
 */
import com.braberex.formula.calculator.E_2;

public class BraberexApplet_desktop_it extends E_2
{
	public final void init()
	{
		System.out.println("BraberexApplet Build 0928");
		System.out.println("$Id: version.properties,v 1.141 2008/09/16 09:43:03 cvs Exp $");

		super.init();
	}
}
