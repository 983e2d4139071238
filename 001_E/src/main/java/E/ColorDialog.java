/*
 * Colour dialog that starts at black and keeps black as the value to return to. Akzeptieren hands
 * C on through applyColor and Abbrechen restores C to that black; both hide the dialog.
 */
package E;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ColorDialog extends I_2 implements ActionListener {

	Color orig;
	
	public ColorDialog(Frame f) {
		super(f);
		initialize();
		
	}
		
	public final void actionPerformed(ActionEvent e) {
		String action=e.getActionCommand();

		if(action.equals("Akzeptieren")) {
			applyColor();
			setVisible(false);
		}
		else if(action.equals("Abbrechen")) {
			C=orig;
			setVisible(false);
			
		}
	}
	
	private final void initialize() {
		Color c=new Color(0,0,0);
		this.C=c;
		orig=c;
		I(c);
	}
	
	public final void applyColor() {
		if(I!=null)((com.braberex.formula.B_2)I).Z(C);
	}

	
}
