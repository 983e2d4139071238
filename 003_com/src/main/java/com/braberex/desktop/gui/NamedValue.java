package com.braberex.desktop.gui;

import app.strings.StringTable;

public class NamedValue 
{
	private String value;
	private String label;
	
	public static String defaultLabel =StringTable.getString(3500);
	
	public NamedValue(String value, String label)
	{
		this.value = value;
		this.setLabel(label);
	}
	
	public final String getValue()
	{
		return value;
	}	
	/**
	 * Returns the label so lists and combo boxes display it instead of the value.
	 */
	public final String toString()
	{
		return getLabel();
	}
	/**
	 * Equal to a String or a NamedValue with the same value, ignoring labels; hashCode is the
	 * value's, to match.
	 */
	public final boolean equals(Object o)
	{
		if (o instanceof String) return value.equals(o);
		if (o instanceof NamedValue) return value.equals( ((NamedValue)o).getValue());
		return super.equals(o);
	}

	public final int hashCode()
	{
		return value.hashCode();
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}
}
