/*
 * Checks HtmlUtil's validators for mail, number, phone and URL strings, its HTML coding in both
 * directions, width-based cutting and the GBK/ISO round trip.
 */
package com.landerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HtmlUtilTest {
	private HtmlUtil hu = new HtmlUtil();

	@Test
	public void checksAddressesNumbersAndUrls() {
		// Addresses are picked out of surrounding text and joined with commas.
		assertEquals("a.b@mail.example,c_d@x.cn", hu.emailcheck("to: a.b@mail.example; c_d@x.cn!"));
		// Without a complete address the result is an empty string.
		assertEquals("", hu.emailcheck("@x.cn a@b"));
		assertTrue(HtmlUtil.checkEmail("a.b-c@mail.example"));
		assertFalse(HtmlUtil.checkEmail("a@b"));
		// Five or more digits pass; four digits or any letter fail.
		assertTrue(hu.isqqstr("12345"));
		assertFalse(hu.isqqstr("1234"));
		assertFalse(hu.isqqstr("12345a"));
		// Digits with a hyphen pass, a space does not.
		assertTrue(hu.istelstr("010-12345678"));
		assertFalse(hu.istelstr("010 123"));
		assertTrue(hu.urlcheck("http://mail.example/"));
		assertFalse(hu.urlcheck("ftp://mail.example/"));
		// Only http passes, and angle brackets in the URL are refused.
		assertFalse(hu.urlcheck("http://a/<b>"));
	}

	@Test
	public void codesHtmlBothWays() {
		// &quot; becomes a double quote and a single quote is doubled.
		assertEquals("it''s \"x\"", hu.HTMLcode("it's &quot;x&quot;"));
		String shown = hu.Unhtmlcode("a \"<b>\"");
		assertEquals("a&nbsp;&quot;&lt;b&gt;&quot;", shown);
		// Reverses Unhtmlcode and also turns &amp; and &#00039; back into & and a single quote.
		assertEquals("a \"<b>\" &'", hu.Unhtmlcodea(shown + "&nbsp;&amp;&#00039;"));
	}

	@Test
	public void cutsByWidthCountingWideCharsTwice() {
		assertEquals("abc\ndef\n", hu.dostrcut("abcdef", 2));
		assertEquals("中\n文字\n", hu.dostrcut("中文字", 2));
		// One wide character already fills a width of 2; text within the width comes back whole.
		assertEquals("中", hu.overlengthcut("中文字符", 2));
		assertEquals("abc", hu.overlengthcut("abc", 5));
	}

	@Test
	public void isotogbkUndoesGbktoiso() throws Exception {
		// The converted string differs from the input, yet converting it back restores the
		// original.
		String iso = hu.gbktoiso("中文字");
		assertNotEquals("中文字", iso);
		assertEquals("中文字", hu.isotogbk(iso));
	}
}
