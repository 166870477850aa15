/*
 * Calls HTTPFunctions.query against a local echo server started on a free port, and against a port
 * with no listener.
 */
package com.landerex.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HTTPFunctionsTest {

	@Test
	public void postsTheParameterAndReturnsTheBody() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			// The handler replies with the request body and method, so the assertion sees exactly
			// what was sent and how.
			byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " by " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			// The parameter string arrives unchanged by POST, non-ASCII text included.
			assertEquals("got a=1&b=中文 by POST", HTTPFunctions.query(url, "a=1&b=中文"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void answersMyExceptionWhereNothingListens() throws Exception {
		int port;
		// Opening and closing a socket on port 0 yields a port on which nothing listens
		// afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// A failed connection returns the string MyException instead of throwing.
		assertEquals("MyException", HTTPFunctions.query("http://127.0.0.1:" + port + "/", "a=1"));
	}
}
