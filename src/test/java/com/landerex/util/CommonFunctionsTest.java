/*
 * Pins the small helpers of CF: emptiness checks over arguments or a list, MD5 as lowercase hex,
 * joining a row, and lenient string-to-long parsing.
 */
package com.landerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CommonFunctionsTest {

	@Test
	public void isNullIsTrueWhenAnyArgumentOrTheListIsEmpty() {
		assertFalse(CF.isNull("a", "b"));
		assertTrue(CF.isNull("a", ""));
		// A null argument counts as empty, like the empty string.
		assertTrue(CF.isNull("a", null));
		assertTrue(CF.isNull(new ArrayList<Object>()));
		assertFalse(CF.isNull(Arrays.asList("a")));
	}

	@Test
	public void md5IsThirtyTwoLowercaseHexDigits() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CF.md5("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", CF.md5("a"));
	}

	@Test
	public void a2sWithTrimLastCommaJoinsARow() {
		// A null element comes out as an empty field between commas, and an empty array as an
		// empty string.
		assertEquals("a,,c", CF.trimLastComma(CF.a2s(new String[] { "a", null, "c" })));
		assertEquals("", CF.trimLastComma(CF.a2s(new String[0])));
	}

	@Test
	public void s2lGivesZeroForBadInput() {
		// Surrounding spaces are allowed, but any other non-digit, or null, gives 0 rather than an
		// exception.
		assertEquals(42L, CF.s2l(" 42 "));
		assertEquals(0L, CF.s2l("4x"));
		assertEquals(0L, CF.s2l(null));
	}
}
