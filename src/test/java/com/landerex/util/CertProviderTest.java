/*
 * Exercises CertProvider's handshake against fixed keys: a client first asks for a cert with an
 * MD5 verify over a random value, then presents that cert once with a second verify, while servers
 * prove themselves with a third key. Each test builds a mock request from name/value pairs, and
 * the printed helper captures standard output so a refused request can be checked for never
 * printing the digest it expected. chkLoginId is checked against plain passwords stored in the
 * Openfire ofUser table.
 */
package com.landerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CertProviderTest {

	@BeforeClass
	public static void init() throws Exception {
		// The three keys are shared by every test; each verify below is an MD5 over a fixed
		// prefix, request values and one of these keys.
		CertProvider.init("uuidKey", "contentKey", "serverKey");
		// Needed by chkLoginId, which reads ofUser from the Openfire pool.
		TestPools.define();
	}

	private static CertProvider request(String... nameValues) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Arguments alternate name, value; an odd count would index past the end of the array.
		for (int idx = 0; idx < nameValues.length; idx += 2) {
			request.addParameter(nameValues[idx], nameValues[idx + 1]);
		}
		return new CertProvider(request);
	}

	/**
	 * Returns the raw answer to a cert request for rand at datetime t1, with verify the MD5 of
	 * z-9, rand, t1 and the uuid key joined; rand r1 hashes z-9r1t1uuidKey.
	 */
	private static String cert(String rand) {
		return request("action", "cert", "rand", rand, "datetime", "t1", "verify", CF.md5("z-9" + rand + "t1uuidKey")).getResult();
	}

	/** what the check prints while it runs */
	private static String printed(Runnable check) {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush is on so everything printed is in log before it is read; the finally puts the
		// old stream back even when the check throws.
		System.setOut(new PrintStream(log, true));
		try {
			check.run();
		} finally {
			System.setOut(out);
		}
		return log.toString();
	}

	@Test
	public void aCertIsGivenOnceForARandAndUsedOnce() {
		String answer = cert("r1");
		assertTrue(answer, answer.matches("<cert>[-0-9a-f]{36}</cert>"));
		// The same rand asked a second time gets 100 instead of a new cert.
		assertEquals("100", cert("r1"));
		// A verify built with the wrong key answers NOTHING, and the digest the provider expected
		// must not appear in what it prints.
		String log = printed(() -> assertEquals("NOTHING", request("action", "cert", "rand", "r2", "datetime", "t1", "verify", CF.md5("z-9r2t1other")).getResult()));
		assertFalse(log, log.contains(CF.md5("z-9r2t1uuidKey")));
		// Leaving verify out is refused the same way.
		assertEquals("NOTHING", request("action", "cert", "rand", "r3", "datetime", "t1").getResult());

		// Strips the 6 characters of <cert> and the 7 of </cert>, leaving the 36-character value.
		String cert = answer.substring(6, answer.length() - 7);
		// The follow-up verify uses the a-; prefix, the cert, the new datetime t2 and the content
		// key.
		String verify = CF.md5("a-;" + cert + "t2contentKey");
		CertProvider next = request("cert", cert, "datetime", "t2", "verify", verify);
		assertTrue(next.isNext());
		assertFalse(next.isFromServer());
		// A cert is spent by its first use: the identical request now fails with -1.
		CertProvider again = request("cert", cert, "datetime", "t2", "verify", verify);
		assertFalse(again.isNext());
		assertEquals("-1", again.getResult());
	}

	@Test
	public void aWrongCertVerifyIsRefused() {
		String answer = cert("r4");
		String cert = answer.substring(6, answer.length() - 7);
		// A verify that does not match the cert is refused with -1, again without printing the
		// expected digest.
		String log = printed(() -> assertEquals("-1", request("cert", cert, "datetime", "t2", "verify", CF.md5("wrong")).getResult()));
		assertFalse(log, log.contains(CF.md5("a-;" + cert + "t2contentKey")));
	}

	@Test
	public void serversCheckEachOther() {
		// isFromServer=1 switches the check to MD5 of server, rand, datetime and the server key; a
		// match passes both isNext and isServerChkOk.
		CertProvider server = request("isFromServer", "1", "rand", "s1", "datetime", "t3", "verify", CF.md5("servers1t3serverKey"));
		assertTrue(server.isNext());
		assertTrue(server.isServerChkOk());
		String log = printed(() -> {
			CertProvider wrong = request("isFromServer", "1", "rand", "s2", "datetime", "t3", "verify", CF.md5("servers2t3other"));
			assertFalse(wrong.isNext());
			assertEquals("-1", wrong.getResult());
		});
		assertFalse(log, log.contains(CF.md5("servers2t3serverKey")));
	}

	@Test
	public void chkLoginIdAgainstOpenfireUsers() {
		// ofUser keeps the password in plain text, here with a capital P.
		DB.updateOpenfire("INSERT INTO ofUser VALUES (?, ?)", new String[] { "carl", "Pass1" });
		// The accepted hash is of pass1, not of the stored Pass1, which is why MD5 of Pass1 below
		// is refused.
		String password = CF.md5("pass1");
		// userVerify is MD5 of a-;, the login id, that lowercase password and the content key.
		String userVerify = CF.md5("a-;carlpass1contentKey");
		assertEquals(0, request("loginId", "carl", "password", password, "userVerify", userVerify).chkLoginId());
		// Parameter names are matched without regard to case.
		assertEquals(0, request("loginid", "carl", "password", password, "userverify", userVerify).chkLoginId());
		// Codes: 21 no password, 22 wrong password hash, 23 unknown login id, 25 no userVerify, 26
		// wrong userVerify; 0 means accepted.
		assertEquals(21, request("loginId", "carl").chkLoginId());
		assertEquals(22, request("loginId", "carl", "password", CF.md5("Pass1"), "userVerify", userVerify).chkLoginId());
		assertEquals(23, request("loginId", "dora", "password", password, "userVerify", userVerify).chkLoginId());
		assertEquals(25, request("loginId", "carl", "password", password).chkLoginId());
		assertEquals(26, request("loginId", "carl", "password", password, "userVerify", CF.md5("other")).chkLoginId());
	}
}
