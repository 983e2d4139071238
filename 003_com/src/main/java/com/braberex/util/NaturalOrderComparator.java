package com.braberex.util;

import java.util.Comparator;

class NaturalOrderComparator implements Comparator
{
	NaturalOrderComparator() {}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public final int compare(Object a, Object b)
	{
		// Null arguments throw NullPointerException here.
		String sa = a.toString();
		String sb = b.toString();
	    int sal = sa.length();
	    int sbl = sb.length();
		// Special cases... when one of the strings is empty
	    // and the other isn't.
	    if (sal == 0 && sbl == 0)
	    {
	      return 0;
	    }
	    if (sal == 0)
	    {
	      return -1;
	    }
	    if (sbl == 0)
	    {
	      return 1;
	    }
	    
	    // Normal case.
	    int firstDifferenceA = 0;
	    int ai = 0;
	    int bi = 0;
	    char ca = sa.charAt(ai);
	    char cb = sb.charAt(bi);
	    while (true)
	    {
	      if (Character.isDigit(ca) && Character.isDigit(cb))
	      {
	        // Both strings are at a number: compare the numeric values.
	        long aVal = 0;
	        int aEnd = ai;
	        boolean endReached = false;
	        do
	        {
	          // The digits are summed in a long, so runs of up to eighteen digits, such as
	          // timestamps, keep their order.
	          aVal = Character.digit(ca, 10) + 10 * aVal;
	          if (++aEnd >= sal)
	          {
	            endReached = true;
	            break;
	          }
	          ca = sa.charAt(aEnd);
	        }
	        while (Character.isDigit(ca));
	        long bVal = 0;
	        int bEnd = bi;
	        do
	        {
	          bVal = Character.digit(cb, 10) + 10 * bVal;
	          if (++bEnd >= sbl)
	          {
	            endReached = true;
	            break;
	          }
	          cb = sb.charAt(bEnd);
	        }
	        while (Character.isDigit(cb));
	        if (aVal != bVal)
	        {
	          // Only the sign counts, so the values are compared rather than subtracted.
	          return aVal < bVal ? -1 : 1;
	        }
	        // Same value: the number written with more digits sorts last.
	        int lengthDifference = aEnd - ai - (bEnd - bi);
	        if (lengthDifference != 0)
	        {
	          return lengthDifference;
	        }
	        // When one string ends in a number, the shorter string sorts first.
	        if (endReached)
	        {
	          return sal - sbl;
	        }
	        ai = aEnd;
	        bi = bEnd;
	        continue;
	      }
	      // Case differences only decide the result when no other difference is found; the first
	      // one seen is kept.
	      if (firstDifferenceA == 0) 
	      {    
	        // Keep track of the first character A that differs from B.
	        // This is useful if the Strings are equal ignore case,
	        // but not equal with case.
	        firstDifferenceA = ca - cb;
	      }
	      ca = Character.toLowerCase(ca);
	      cb = Character.toLowerCase(cb);
	      if (ca != cb)
	      {
	        return ca - cb;
	      }
	      ai++;
	      bi++;
	      // The loop ends when either string runs out; the length check below then sorts a prefix
	      // before the longer string.
	      if (ai >= sal || bi >= sbl)
	      {
	        break;
	      }
	      ca = sa.charAt(ai);
	      cb = sb.charAt(bi);
	    }
	    if (firstDifferenceA != 0 && sal == sbl) 
	    {
	      // Of strings of equal length, use the earliest case difference
	      // as the criterion for which String sorts first.
	      return firstDifferenceA;
	    }
	    return sal - sbl;
	}
}
