/*
 * A dialog for one colour that starts as black. Accetta passes the current colour to I, cast to
 * B_2, through Z. Annulla restores the saved colour. Both commands hide the dialog.
 */
package E;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This will be used for setting a single color.
 */
public class ColorDialog extends I_2 implements ActionListener
{
	Color savedColor;
	public ColorDialog(Frame p) 
	{
		super(p);
		init();
	}

	public final void actionPerformed(ActionEvent ae)
	{
		String s = ae.getActionCommand();
		if (s.equals("Accetta"))
		{
			applyColor();
			setVisible(false);
		}
		else if (s.equals("Annulla"))
		{
			// savedColor is set only in init, so Annulla always reverts to black.
			C = savedColor;
			setVisible(false);
		}
	}

	private final void init()
	{
		C = new Color(0,0,0);
		savedColor = C;
		I(C);
	}

	public final void applyColor()
	{
		if (I != null)
			((com.braberex.formula.B_2)I).Z(C);
	}
}
