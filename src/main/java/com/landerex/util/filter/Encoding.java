/*
 * Servlet filter that gives requests without a declared charset the default encoding and sets a
 * fixed HTML content type on each response, optionally logging the request URL first.
 */
package com.landerex.util.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class Encoding implements Filter{
	public static String encoding = "UTF-8";
	/**
	 * Built once at class load; later changes to encoding do not update it.
	 */
	public static String contentType = "text/html;charset=" + encoding;
	public static boolean isPrt = false;
	
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}
	public void destroy() {
		
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (isPrt) {
			HttpServletRequest req = (HttpServletRequest) request;
			String url = req.getRequestURL().toString();
			String q = req.getQueryString();
			System.out.println(">>> CharSet URL="+url);
			System.out.println(">>> CharSet QueryString="+q);
		}

		// A client-declared charset is kept; the default must be set before the chain reads
		// parameters.
		if (request.getCharacterEncoding() == null) {
			request.setCharacterEncoding(encoding);
		}
		response.setContentType(contentType);
		response.setCharacterEncoding(encoding);
		
		chain.doFilter(request, response);
	}
}
