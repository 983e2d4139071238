package com.braberex.util;

import java.util.Comparator;

/**
 * Static class with string functions.
 */
public class StringUtils
{
	private static Comparator naturalComparator = null;
	
	/**
	 * Constructor. This class is just for static functions and can not be
	 * instantiated.
	 */
	private StringUtils()
	{
	}

	/**
	 * Returns a shared comparator that sorts strings in natural order.
	 * @return The natural order comparator.
	 */
	public static final Comparator naturalOrder()
	{
		// The lazy creation is not synchronized; concurrent first calls may build two instances,
		// which is harmless because the comparator holds no state.
		if (naturalComparator == null)
		{
			naturalComparator = new NaturalOrderComparator();	
		}
		return naturalComparator;
	}
	/**
	 * Replaces all occurrences of a given string with another.
	 * @param str String to replace on.
	 * @param from Substring to replace.
	 * @param to String to replace with.
	 * @return The resulting string.
	 */
	public static final String replace(String str, String from, String to)
	{
		StringBuffer result = new StringBuffer();
		char array[] = new char[str.length()];
		str.getChars(0, array.length, array, 0);
		// An empty "from" never advances pos, so this loop would not end; callers must pass a
		// non-empty string.
		int fromlength = from.length();
		int begin = 0;
		int pos = 0;
		do
		{
			// Matches do not overlap: replacing "aa" in "aaa" by "b" gives "ba".
			pos = str.indexOf(from, pos);
			if (pos >= 0)
			{
				result.append(array, begin, pos-begin);
				result.append(to);
				begin = pos+fromlength;
				pos+=fromlength;
			}
		}
		while (pos >= 0);
		if (begin < str.length())
		{
			result.append(array, begin, str.length()-begin);
		}
		return result.toString();
	}
	
	public static final boolean contains(String text, String pattern)
	{
		return text.indexOf(pattern) >= 0;
	}
}
