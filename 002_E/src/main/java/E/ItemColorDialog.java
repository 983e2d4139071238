/*
 * Edits a palette of item colours. The Choice lists eleven named items, and CommonOmegaApplet.I
 * maps each one to a slot of the array that I(r) takes from r.L_3. Choosing an item loads its
 * colour into the editor, and adjustments write the colour back and call I.I(). colors stays null
 * until I(r) runs, so I(r) must come before these events.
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

/**
 * This will be used for setting colors.
 */
public class ItemColorDialog extends I_2 implements ItemListener, ActionListener
{
	Color[] colors;
	Color[] savedColors;
	int selectedIndex;
	Choice choice = new Choice();
	static String[] itemNames = { "Numeri", "Identificatori",
					"Simboli", "Errore",
					"Avviso", "Calcolo in corso",
					"Contenitore vuoto", "Freccia", 
					"Sfondo", "Selezione",
					"Commento" };

	public ItemColorDialog(Frame p)
	{											 
		super(p);
		for (int i=0; i<itemNames.length; i++)
		{
			choice.addItem(itemNames[i]);
		}
		choice.addItemListener(this);
		choice.select("Numeri");
		selectedIndex = 0 ;
		add("Si applica a", choice);
		I("Default");
	}
 	
	public final void adjustmentValueChanged(AdjustmentEvent ae)
	{
		super.adjustmentValueChanged(ae);
		// Writes to the slot mapped from the selected item, not to index selectedIndex itself; for
		// example, item 0 is stored at CommonOmegaApplet.I[0].
		colors[CommonOmegaApplet.I[selectedIndex]] = C;
		I.I();
	}

	public final void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == choice) 
		{
			selectedIndex = choice.getSelectedIndex();
			selectColor(selectedIndex);
		}
	}

	public final void actionPerformed(ActionEvent ae)
	{
		String s = ae.getActionCommand();
		if (s.equals("Accetta"))
		{
			setVisible(false);
		}
		else if (s.equals("Annulla"))
		{
			if (I != null)
			{
				// Restores the snapshot from I(r), discarding every edit since, including a
				// Default reset; colors follows it so the shown colour and later edits use it.
				I.L_3 = savedColors;
				colors = savedColors;
			}
			selectColor(selectedIndex);
			I.I();
			setVisible(false);					
		}
		else if (s.equals("Default"))
		{
			// Cloned so that later edits do not change the shared default array.
			I.L_3 = (Color[])com.braberex.formula.box.I_2.I.clone();
			colors = I.L_3;
			selectColor(selectedIndex);
		 	I.I();

		}		
	}

	private final void selectColor(int pos)
	{
		I(colors[CommonOmegaApplet.I[pos]]);
	}

	public final void I(com.braberex.formula.C_2 r)
	{
		colors = r.L_3;
		// Keeps a copy so that Annulla can undo edits made in place.
		savedColors = (Color[])colors.clone();
		selectColor(choice.getSelectedIndex());
		super.I(r);		
	}
}
