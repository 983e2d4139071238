/*
 * Dialog that edits a colour array taken from a formula object. A Choice lists eleven named
 * elements, and CommonOmegaApplet.I maps each to a slot in that array. I(formula) must run before
 * any slider change, since it binds colors and saves a copy for Abbrechen. Slider changes write C
 * into the selected slot, while picking an element only changes which slot is shown.
 */
package E;

import com.braberex.formula.calculator.CommonOmegaApplet;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ColorSettingsDialog extends I_2 implements ItemListener, ActionListener {

	Choice c=new Choice();
	static String elements[]={ "Zahlen", "Bezeichner", "Symbole", "Fehler", "Hinweis", "Rechnet gerade", "Leeres Kästchen", "Pfeil", "Hintergrund", "Auswahl", "Kommentar" };

	Color[] colors, orig;
	/**
	 * Choice index being edited, not the array slot.
	 */
	int i;

	public ColorSettingsDialog(Frame f) {
		super(f);
		for(int i = 0; i < elements.length; i++) {
			c.addItem(elements[i]);
		}
		c.addItemListener(this);
		c.select("Zahlen");
		i=0;
				
		add("Wird angewendet auf", c);
		
		I("Voreinstellung");		
	}
		
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		super.adjustmentValueChanged(e);
		// colors is the array bound in I(formula), so this writes into it in place.
		colors[CommonOmegaApplet.I[i]]=C;
		I.I();
	}
	
	public final void itemStateChanged(ItemEvent e) {
		if( e.getSource()==c) {
			i=c.getSelectedIndex();
			applyElement(i);
		}
	}

	public final void actionPerformed(ActionEvent e) {
		String action=e.getActionCommand();

		if(action.equals("Akzeptieren")) {
			setVisible(false);
		}
		else if(action.equals("Abbrechen")) {
			// restore the colours saved when the dialog was opened, and point colors at them so
			// the shown colour and later slider changes use the restored array
			if(I!=null)I.L_3=colors=orig;
			applyElement(i);			
			I.I();
			setVisible(false);
		}
		else if(action.equals("Voreinstellung")) {
			// reset to the default colour scheme
			I.L_3=(Color[])com.braberex.formula.box.I_2.I.clone();
			// Rebinding colors makes later slider edits go into the new default copy.
			colors=(Color[])I.L_3;
			applyElement(i);			
			I.I();
		}
	}
	
	private final void applyElement(int i) {
		I(colors[CommonOmegaApplet.I[i]]);
	}
	
	public final void I(com.braberex.formula.C_2 formula) {
		colors=(Color[])formula.L_3;
		// Copy kept so Abbrechen can restore the colours from when the formula was set.
		orig=(Color[])colors.clone();
		applyElement(c.getSelectedIndex());
		super.I(formula);
	}


}
