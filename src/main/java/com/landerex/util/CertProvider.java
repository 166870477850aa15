/*
 * Issues one-time certificates to callers that prove knowledge of a shared key, then checks later
 * requests against either a server-to-server hash or one of those certificates. The static init
 * sets the keys and creates three caches once per class. Each constructed instance checks its
 * request at once through cert(), which fills result and isNext for the caller to read. Caches of
 * seen rand values reject a rand already used within the cache lifetime. chkLoginId is a separate
 * check of login and password parameters that the caller may run afterwards.
 */
package com.landerex.util;

import com.landerex.util.cache.Cache;
import com.landerex.util.cache.CacheFactory;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

public class CertProvider {

	public static String ServerChkKey = null;
	public static String UUIDKey = null;
	public static String ChkContentKEY = null;
	/**
	 * Keys are certificates handed out by the cert action; chkCert looks a certificate up here and
	 * then removes it.
	 */
	public static Cache<String, String> CacheUUID = null;
	/**
	 * Rand values already accepted by the cert action, kept so the same rand is answered with
	 * "100".
	 */
	public static Cache<String, String> CacheCertRand = null;
	/**
	 * Rand values already seen by chkServerCert, used the same way for server-to-server requests.
	 */
	public static Cache<String, String> CacheServerCertRand = null;
	/**
	 * When true, key presence, cache size and incoming cert parameters are printed.
	 */
	public static boolean isPrt;

	public static void init(String _UUIDKey, String _ChkContentKEY, String _ServerChkKey) {
		init(_UUIDKey, _ChkContentKEY, _ServerChkKey, true);
	}

	public static void init(String _UUIDKey, String _ChkContentKEY, String _ServerChkKey, boolean _isPrt) {
		// Only the first call with a non-null _UUIDKey takes effect, so later calls cannot swap
		// keys or caches.
		if (UUIDKey == null) {
			isPrt = _isPrt;
			System.out.println("CertBean init............................................");
			UUIDKey = _UUIDKey;
			ChkContentKEY = _ChkContentKEY;
			ServerChkKey = _ServerChkKey;
			if (isPrt) {
				// key values are masked, only whether they are set is shown
				System.out.println("UUIDKey=" + (UUIDKey == null ? "null" : "***"));
				System.out.println("ChkContentKEY=" + (ChkContentKEY == null ? "null" : "***"));
				System.out.println("ServerChkKey=" + (ServerChkKey == null ? "null" : "***"));
			}
			CacheUUID = CacheFactory.createCache("CertProviderUUID");
			// The certificate cache gets 20*1024*1024 = 20971520 as its size limit, the rand
			// caches 2097152; all three use a lifetime of 300000.
			CacheUUID.setMaxCacheSize(20 * 1024 * 1024);
			CacheUUID.setMaxLifetime(300000);

			CacheCertRand = CacheFactory.createCache("CertProviderCertRand");
			CacheCertRand.setMaxCacheSize(2 * 1024 * 1024);
			CacheCertRand.setMaxLifetime(300000);

			CacheServerCertRand = CacheFactory.createCache("CertProviderServerCertRand");
			CacheServerCertRand.setMaxCacheSize(2 * 1024 * 1024);
			CacheServerCertRand.setMaxLifetime(300000);
		}
	}

	private boolean isNext = false;
	private boolean isFromServer = false;// 是否是服务器之间的验证
	private boolean isServerChkOk = false;// 服务器之间的验证是否ok
	private String result = null;
	private HttpServletRequest request;

	/**
	 * Because cert() runs here, getResult and isNext are already set when the constructor returns.
	 */
	public CertProvider(HttpServletRequest _request) {
		request = _request;
		cert();
	}

	public void cert() {
		String action = CF.getParameter(request, "action");
		String datetime = CF.getParameter(request, "datetime");
		String verify = CF.getParameter(request, "verify");
		String rand = CF.getParameter(request, "rand");
		if ("cert".equals(action)) {
			// "NOTHING" stays the result for missing parameters or a wrong hash; "100" means the
			// rand was replayed.
			result = "NOTHING";
			if (CF.isNull(rand, datetime, verify)) {
				System.out.println(">>> cert param is null");
				return;
			}
			if (CacheCertRand.containsKey(rand)) {
				System.out.println("rand[" + rand + "] have bean in the cache!!!");
				result = "100";
				return;
			}
			// For rand r and datetime d the caller must send verify = md5("z-9" + r + d +
			// UUIDKey).
			String myMd5 = CF.md5("z-9" + rand + datetime + UUIDKey);
			if (!myMd5.equals(verify)) {
				System.out.println("CertProvider md5 chk error:" + verify);
				System.out.println("md5 str=[z-9][" + rand + "][" + datetime + "][***]");
				return;
			}
			// The rand is stored only after the hash matches, so a failed attempt does not use it
			// up.
			CacheCertRand.put(rand, "");

			// 服务器返回的证书的随机数
			String cert = UUID.randomUUID().toString();
			result = "<cert>" + cert + "</cert>";
			CacheUUID.put(cert, "");
			if (isPrt) {
				System.out.println("CacheUUID.size=" + CacheUUID.size());
			}
			return;
		}

		// Only the value 1 selects the server path; any other value falls through to the
		// certificate check.
		isFromServer = CF.getParameterI(request, "isFromServer") == 1;
		if (isFromServer) {
			if (!chkServerCert(rand, datetime, verify)) {
				System.out.println(">>> \u670d\u52a1\u5668\u4e4b\u95f4\u7684\u9a8c\u8bc1\u51fa\u9519!!!!!!!!!!!!");
				result = "-1";
				return;
			}
		} else {
			String cert = CF.getParameter(request, "cert");
			if (!chkCert(cert, datetime, verify)) {
				System.out.println(">>> cert\u7684\u9a8c\u8bc1\u51fa\u9519!!!!!!!!!!!!");
				result = "-1";
				return;
			}
		}

		// On this success path result stays null and only isNext marks the request as allowed.
		isNext = true;

	}

	/**
	 * 服务器之间相互验证
	 * 
	 * md5["server" rand datetime ServerChkKey]
	 */
	public boolean chkServerCert(String rand, String datetime, String verify) {
		if (CF.isNull(rand, datetime, verify)) {
			return false;
		}
		if (ServerChkKey == null) {
			System.out.println("\u670d\u52a1\u5668\u4e4b\u95f4\u7684\u901a\u4fe1\uff0c\u9700\u8981ServerChkKey\uff0c\u4f46ServerChkKey=null\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
			return false;
		}
		// A replay sets result to "100" here, and cert() then overwrites it with "-1".
		if (CacheServerCertRand.containsKey(rand)) {
			System.out.println("rand[" + rand + "] have bean in the cache!!!");
			result = "100";
			return false;
		}
		// Here the rand is recorded before the hash is compared, so even a failed attempt blocks
		// that rand for the cache lifetime.
		CacheServerCertRand.put(rand, "");
		String myMd5 = CF.md5("server" + rand + datetime + ServerChkKey);
		if (!myMd5.equals(verify)) {
			System.out.println("CertPriover Server md5 chk error:" + verify);
			return false;
		}
		isServerChkOk = true;
		return true;
	}

	public boolean chkCert(String cert, String datetime, String verify) {
		if (isPrt) {
			System.out.println("cert=" + cert);
			System.out.println("datetime=" + datetime);
			System.out.println("verify=" + verify);
		}
		if (CF.isNull(cert, datetime, verify)) {
			System.out.println("\u9a8c\u8bc1\u53c2\u6570\u7f3a\u5931\uff0c\u8fd4\u56de-1");
			return false;
		}
		String serverId = CacheUUID.get(cert);
		if (serverId != null) {
			// The certificate is removed before verify is checked, so each certificate can be
			// tried only once, pass or fail.
			CacheUUID.remove(cert);
			if (verify == null || verify.length() != 32) {
				System.out.println("verify[" + verify + "]\u5e94\u8be5\u662f32\u4f4d\uff0c\u8fd4\u56de-1");
				return false;
			} else {
				// For certificate c issued by the cert action and datetime d, verify must equal
				// md5("a-;" + c + d + ChkContentKEY).
				String serverVerify = CF.md5("a-;" + cert + datetime + ChkContentKEY);
				if (!serverVerify.equals(verify)) {
					System.out.println("verify[" + verify + "]\u4e0eserverVerify\u4e0d\u4e00\u81f4\uff0c\u8fd4\u56de-1");
					return false;
				}
			}
			return true;
		} else {
			// Reached for an unknown certificate, one already used, or one dropped from the cache.
			System.out.println("cert[" + cert + "]\u6ca1\u6709\u5b58\u5728\u670d\u52a1\u5668\uff0c\u6216\u8005\u8bbf\u95ee\u8d85\u51fa\u4e86\u7f13\u5b58\u7684\u4fdd\u5b58\u65f6\u95f4\uff0c\u8fd4\u56de-1");
			return false;
		}
	}

	public boolean isNext() {
		return isNext;
	}

	public void setNext(boolean isNext) {
		this.isNext = isNext;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public boolean isServerChkOk() {
		return isServerChkOk;
	}

	public void setServerChkOk(boolean isServerChkOk) {
		this.isServerChkOk = isServerChkOk;
	}

	public boolean isFromServer() {
		return isFromServer;
	}

	public void setFromServer(boolean isFromServer) {
		this.isFromServer = isFromServer;
	}

	/**
	 * 0ok<br>
	 * 21用户名称或密码为空<br>
	 * 22密码错误<br>
	 * 23没有用户<br>
	 * 25消息验证串userVerify丢失<br>
	 * 26消息验证串userVerify非法<br>
	 */
	public int chkLoginId() {
		// Both camel-case and lower-case parameter names are accepted, camel-case first.
		String loginId = CF.getParameter(request, "loginId");
		if (CF.isNull(loginId)) {
			loginId = CF.getParameter(request, "loginid");
		}
		String password = CF.getParameter(request, "password");

		if (CF.isNull(loginId, password)) {
			return 21;
		}
		String dbPassword = OpenfireUserProvider.getOpenfirePassword(loginId);
		if (CF.isNull(dbPassword)) {
			return 23;
		}
		// The stored password is lowercased, so the password parameter must be md5 of the
		// lowercased stored value.
		dbPassword = dbPassword.toLowerCase();
		String dbPasswordMd5 = CF.md5(dbPassword);
		if (!dbPasswordMd5.equals(password)) {
			return 22;
		}

		String userVerify = CF.getParameter(request, "userVerify");
		if (CF.isNull(userVerify)) {
			userVerify = CF.getParameter(request, "userverify");
		}
		if (CF.isNull(userVerify)) {
			return 25;
		}
		// userVerify uses the lowercased loginId and the lowercased stored password with the same
		// "a-;" prefix as the certificate check.
		String MyUserVerify = CF.md5("a-;" + loginId.toLowerCase() + dbPassword + ChkContentKEY);
		if (!MyUserVerify.equals(userVerify)) {
			return 26;
		}
		return 0;
	}
}
