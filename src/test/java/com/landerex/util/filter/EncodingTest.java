/*
 * Runs the Encoding filter on mock objects and checks the character set it applies and that it
 * calls the chain.
 */
package com.landerex.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class EncodingTest {

	@Test
	public void setsUtf8AndGoesOnDownTheChain() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		// The request gets UTF-8, the response an HTML content type in UTF-8, and the same request
		// object is passed down the chain.
		new Encoding().doFilter(request, response, chain);
		assertEquals("UTF-8", request.getCharacterEncoding());
		assertEquals("text/html;charset=UTF-8", response.getContentType());
		assertEquals("UTF-8", response.getCharacterEncoding());
		assertSame(request, chain.getRequest());

		MockHttpServletRequest gbk = new MockHttpServletRequest();
		gbk.setCharacterEncoding("GBK");
		new Encoding().doFilter(gbk, new MockHttpServletResponse(), new MockFilterChain());
		// An encoding the request already has is left as it is.
		assertEquals("GBK", gbk.getCharacterEncoding());
	}
}
