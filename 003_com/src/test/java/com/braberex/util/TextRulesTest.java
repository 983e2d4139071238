package com.braberex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

import app.paths.ClassLocator;

/** The ordering of file lists, the key clean-up and the path decoding the desktop rests on. */
public class TextRulesTest {

	private final Comparator order = StringUtils.naturalOrder();

	private List sorted(String... names) {
		// The list is fixed-size, but sorting in place is allowed.
		List list = Arrays.asList(names);
		list.sort(order);
		return list;
	}

	@Test
	public void numbersSortByValueThenByDigitCount() {
		// 2 comes before 10 by value. 10 and 010 are equal in value, so fewer digits come first.
		assertEquals(Arrays.asList("file2", "file10", "file010"), sorted("file010", "file10", "file2"));
		assertEquals(Arrays.asList("a9b", "a10a", "a10b"), sorted("a10b", "a9b", "a10a"));
	}

	@Test
	public void caseOnlyBreaksTiesAndPrefixesComeFirst() {
		// Case only breaks ties, upper first. A prefix sorts before its longer forms.
		assertEquals(Arrays.asList("", "Abc", "abc", "abcd", "b"), sorted("b", "abcd", "abc", "", "Abc"));
		// Letters compare ignoring case first, so Z follows a.
		assertTrue(order.compare("Zeta", "alpha") > 0);
		assertEquals(0, order.compare("x1", "x1"));
		// Length decides before case.
		assertTrue(order.compare("a", "AB") < 0 && order.compare("A", "ab") < 0);
	}

	@Test
	public void replaceTakesEveryNonOverlappingMatch() {
		// Matches are taken left to right without overlapping: "aa" matches once, and "a" remains.
		assertEquals("ba", StringUtils.replace("aaa", "aa", "b"));
		assertEquals("ABCDEF", StringUtils.replace("AB-CD-EF", "-", ""));
		assertEquals("none", StringUtils.replace("none", "-", ""));
	}

	@Test
	public void decodePathTurnsEscapesIntoCharacters() {
		// The escapes %20 and %2B become a space and "+".
		assertEquals("/My Files/a+b", ClassLocator.decodePath("/My%20Files/a%2Bb"));
		// a character escaped as several UTF-8 bytes comes out as one
		assertEquals("/B\u00fcro/\u20ac", ClassLocator.decodePath("/B%C3%BCro/%E2%82%AC"));
		// a '%' with fewer than two characters after it stays
		assertEquals("a%2", ClassLocator.decodePath("a%2"));
		assertEquals("50%", ClassLocator.decodePath("50%"));
	}

	@Test(expected = NumberFormatException.class)
	public void decodePathRefusesBadHex() {
		// Non-hex characters after "%" throw rather than pass through.
		ClassLocator.decodePath("a%zz");
	}
}
