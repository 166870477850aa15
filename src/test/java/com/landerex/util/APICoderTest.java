/*
 * Round-trips one string through both APICoder codings: the simple one rewrites only the comma and
 * semicolon, the XML one only the angle brackets, and each decode restores the input, the bare
 * caret included.
 */
package com.landerex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class APICoderTest {

	@Test
	public void codesAndDecodesBack() {
		String str = "a,b;c<d>^e";
		String simple = APICoder.codeSimple(str);
		assertEquals("a^^^_db^^^_fc<d>^e", simple);
		assertEquals(str, APICoder.decodeSimple(simple));
		String xml = APICoder.codeXML(str);
		assertEquals("a,b;c^^^_x1d^^^_x2^e", xml);
		assertEquals(str, APICoder.decodeXML(xml));
	}
}
