package E;

import com.braberex.formula.C_2;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Base of the colour dialogs: red, green and blue scrollbars set the colour C, labelled rows, and
 * a row of buttons that starts with Accetta and Annulla, which the subclasses answer.
 */
public abstract class I_2 extends Dialog implements AdjustmentListener, ActionListener
{

	/** the colour shown on the scrollbars */
	Color C;
	/** the formula that the dialog colours */
	C_2 I;

	/**
	 * Built in field initialisers that register this as listener, so each scrollbar exists before
	 * the constructor adds it as a row.
	 */
	Scrollbar red = scrollbar(), green = scrollbar(), blue = scrollbar();
	private final Canvas preview = new Canvas();
	private final Panel rows = new Panel(new GridLayout(0, 2, 4, 4));
	private final Panel buttons = new Panel();

	public I_2(Frame f)
	{
		super(f);
		preview.setPreferredSize(new Dimension(0, 24));
		add(preview, BorderLayout.NORTH);
		add(rows, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		add("R", red);
		add("G", green);
		add("B", blue);
		// The action commands are these labels, so subclasses answer by the same strings.
		I("Accetta");
		I("Annulla");
	}

	private final Scrollbar scrollbar()
	{
		// A maximum of 256 with a visible amount of 1 gives values 0 to 255, the range new Color
		// accepts.
		Scrollbar s = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 256);
		s.addAdjustmentListener(this);
		return s;
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		C = new Color(red.getValue(), green.getValue(), blue.getValue());
		preview.setBackground(C);
	}

	/** Shows the colour on the scrollbars and takes it as C. */
	public void I(Color color)
	{
		// Setting a scrollbar's value fires no adjustment event, so C stays this very colour
		// object.
		C = color;
		red.setValue(color.getRed());
		green.setValue(color.getGreen());
		blue.setValue(color.getBlue());
		preview.setBackground(color);
	}

	/** Adds a button whose action command is its label and which the dialog answers. */
	public void I(String label)
	{
		Button b = new Button(label);
		b.setActionCommand(label);
		b.addActionListener(this);
		buttons.add(b);
		pack();
	}

	/** Adds a row with a label and the component. */
	public Component add(String label, Component component)
	{
		rows.add(new Label(label));
		rows.add(component);
		pack();
		return component;
	}

	/** Takes the formula that the dialog colours. */
	public void I(C_2 formula)
	{
		I = formula;
	}

}
