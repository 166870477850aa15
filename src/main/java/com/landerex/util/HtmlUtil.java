/*
 * Groups stateless string helpers. They pull e-mail addresses out of free text and check the
 * format of e-mail addresses, QQ numbers, digit strings, phone numbers, URLs and nicknames. They
 * also reinterpret text between GBK and ISO-8859-1, substitute entities and quotes, cut and wrap
 * text by display width, and convert Unix seconds to and from dates. The methods keep no fields of
 * their own, so each call depends only on its arguments and the clock. Unhtmlcodea is built on the
 * class's own replace, and the two-argument HTMLcode strips a pattern and then runs the
 * one-argument HTMLcode.
 */
package com.landerex.util;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {
	/**
	 * Charset names passed to getBytes and the String constructor in isotogbk and gbktoiso.
	 */
	private static final String isostr = "ISO8859-1";
	private static final String gbkstr = "GBK";
	// 邮件地址提取
	public synchronized String emailcheck(String strEMail) {
		String strFMail = "";

		int nIndex = strEMail.indexOf("@");
		int n1 = 0;
		int n2 = 0;
		int len = strEMail.length();
		int nSuc = 0;
		char ch;

		// An '@' at index 0 of the remaining text ends the scan, since the loop needs nIndex > 0.
		while (nIndex > 0) {
			if (strFMail.length() > 0)
				strFMail += ",";

			nSuc = 1;

			// 取前边界
			for (n1 = nIndex - 1; n1 >= 0; n1--) {
				ch = strEMail.charAt(n1);

				if (ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z'
						|| ch >= 'a' && ch <= 'z' || ch == '.' || ch == '-'
						|| ch == '_') {
				} else {
					break;
				}
			}

			// The loop stops one position before the first allowed character, so this step moves
			// forward to it.
			n1++;

			// 判断@前是否有有效字符
			if (nIndex - n1 < 1)
				nSuc = 0;

			// 取后边界
			for (n2 = nIndex + 1; n2 < len; n2++) {
				ch = strEMail.charAt(n2);

				// A second '@' inside the same run makes the candidate invalid.
				if (ch == '@') {
					nSuc = 0;

					break;
				} else if (ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z'
						|| ch >= 'a' && ch <= 'z' || ch == '.' || ch == '-'
						|| ch == '_') {
				} else {
					break;
				}
			}

			// 判断邮件地址的最小长度
			if (n2 - nIndex <= 3)
				nSuc = 0;

			// 取得有效邮件地址
			if (nSuc == 1)
				strFMail += strEMail.substring(n1, n2);

			// The scan stops when the stop position is the last character or past the end;
			// otherwise everything up to and including it is dropped and the next '@' is searched
			// for.
			if (n2 >= len - 1)
				break;

			strEMail = strEMail.substring(n2 + 1, len);
			len = strEMail.length();
			nIndex = strEMail.indexOf("@");
		}

		return strFMail;
	}

	// 判断是否是邮件地址
	public synchronized boolean isemailstr(String email) {
		// A loose test that needs only a non-null value containing '@' and '.', in any order, with
		// at least six characters; "a.b@cd" passes.
		if (email == null) {
			return false;
		} else if (email.indexOf("@") == -1) {
			return false;
		} else if (email.indexOf(".") == -1) {
			return false;
		} else if (email.length() < 6) {
			return false;
		}
		return true;
	}

	public static boolean checkEmail(String email) {
		String ps = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(ps);
		Matcher m = p.matcher(email);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	// 判断是否是 QQ 号码
	public synchronized boolean isqqstr(String qq) {
		// Accepts 5 to 12 ASCII digits only.
		if (qq == null) {
			return false;
		} else if (qq.length() > 12) {
			return false;
		} else if (qq.length() < 5) {
			return false;
		} else {
			for (int i = 0; i < qq.length(); i++) {
				if (qq.charAt(i) > '9' || qq.charAt(i) < '0') {
					return false;
				}
			}
		}
		return true;
	}

	// 判断是否是数字串
	public synchronized boolean isnumstr(String num) {
		// Needs at least one character, and every character must be an ASCII '0' to '9'; signs,
		// spaces and decimal points fail.
		if (num == null) {
			return false;
		}
		if (num.length() < 1) {
			return false;
		} else {
			for (int i = 0; i < num.length(); i++) {
				if (num.charAt(i) > '9' || num.charAt(i) < '0') {
					return false;
				}
			}
		}

		return true;
	}

	// 对用户昵称 签名进行 过滤
	public synchronized String userstrlow(String user) {
		// Trims, then turns each character listed in lowstr into '+'; for example "<b>" becomes
		// "+b+".
		String newuserstr = user.trim();

		char[] lowstr = { '\'', '"', '\n', '&', '\t', '\r', '<', '>', '/',
				'\\', '#' };

		for (int i = 0; i < lowstr.length; i++) {
			newuserstr = newuserstr.replace(lowstr[i], '+');
		}

		return newuserstr;
	}

	// 检查用户昵称 签名是否不含过滤字符及首尾空白
	public synchronized boolean userstrchk(String user) {
		// Returns true only if trimming changes nothing and no character is in lowstr, because the
		// original is compared with the trimmed, replaced copy. '+' itself is not listed, so "a+b"
		// passes.
		String newuserstr = user.trim();

		char[] lowstr = { '\'', '"', '\n', '&', '\t', '\r', '<', '>', '/',
				'\\', '#', '~', '`', '!', '@', '$', '%', '^', '*', '(', ')',
				'-', '_', '+', '=', '|', '?', ',', ';', '.' };

		for (int i = 0; i < lowstr.length; i++) {
			newuserstr = newuserstr.replace(lowstr[i], '+');
		}

		return user.equals(newuserstr);
	}

	// 判断是否是电话号码
	public synchronized boolean istelstr(String tel) {
		// Accepts 1 to 32 characters, each an ASCII digit or '-'.
		if (tel == null) {
			return false;
		}
		if (tel.length() < 1) {
			return false;
		} else if (tel.length() > 32) {
			return false;
		} else {
			for (int i = 0; i < tel.length(); i++) {
				if ((tel.charAt(i) > '9' || tel.charAt(i) < '0')
						&& tel.charAt(i) != '-') {
					return false;
				}
			}
		}

		return true;
	}

	// URL检查
	public synchronized boolean urlcheck(String url) {
		if (url == null) {
			return false;
		} else if (url.length() < 10) {
			return false;
		}

		String urls = url.toLowerCase();

		if (!urls.startsWith("http://")) {
			return false;
		}

		if (url.indexOf("<") > 0 || url.indexOf(">") > 0) {
			return false;
		}

		return true;
	}

	public synchronized String isotogbk(String iso) throws Exception {
		if (CF.isNull(iso)) {
			return "";
		}
		// Encodes as ISO-8859-1 and decodes the bytes as GBK, which recovers text whose GBK bytes
		// were read as Latin-1; gbktoiso does the reverse.
		return new String(iso.getBytes(isostr), gbkstr);
	}

	public synchronized String gbktoiso(String str) throws Exception {
		if (CF.isNull(str)) {
			return "";
		}
		return new String(str.getBytes(gbkstr), isostr);
	}

	public synchronized String HTMLcode(String TXTcode) {
		String newstr = "";
		if (TXTcode == null) {
			return "";
		}
		newstr = TXTcode;

		// Turns &quot; back into a double quote, then doubles every single quote, so "it's"
		// becomes "it''s".
		newstr = StringUtils.stringReplace(newstr, "&quot;", "\"");

		newstr = StringUtils.stringReplace(newstr, "'", "''");

		return newstr;
	}

	public synchronized String Unhtmlcode(String str) {
		String newstr = "";
		if (str == null) {
			return "";
		} else if (str.length() < 1) {
			return "";
		}

		newstr = str;
		// Escapes double quotes, spaces and angle brackets into entities; '&' is left as is, so
		// existing entities pass through unchanged.
		newstr = StringUtils.stringReplace(newstr, "\"", "&quot;");
		newstr = StringUtils.stringReplace(newstr, " ", "&nbsp;");
		newstr = StringUtils.stringReplace(newstr, "<", "&lt;");
		newstr = StringUtils.stringReplace(newstr, ">", "&gt;");
		return newstr;
	}

	public synchronized String HTMLcode(String str, String sign) {
		String newstr = "";
		if (str == null) {
			return "";
		}
		if (str.length() < 1) {
			return "";
		}
		// sign is a regular expression for replaceAll; every match is removed before the HTMLcode
		// pass.
		newstr = str.replaceAll(sign, "");
		newstr = HTMLcode(newstr);
		return newstr;
	}

	public synchronized String Unhtmlcodea(String str) {
		String newstr = "";
		if (str == null) {
			return "";
		}
		if (str.length() < 1) {
			return "";
		}

		newstr = str;

		// &amp; is decoded first, so "&amp;lt;" ends as "<" after the later &lt; step.
		newstr = replace(newstr, "&amp;", "&");
		newstr = replace(newstr, "&quot;", "\"");
		newstr = replace(newstr, "&nbsp;", " ");
		newstr = replace(newstr, "&lt;", "<");
		newstr = replace(newstr, "&gt;", ">");
		newstr = replace(newstr, "&#00039;", "'");

		return newstr;
	}

	public synchronized String dostrcut(String oldstr, int length) {
		int i = 0;
		int j = 0;
		int k = 0;
		String newstr = "";
		if (oldstr == null) {
			return "";
		}
		if (length <= 0) {
			return "";
		}

		// A character above 255 counts as width 2 and any other as 1, and a line breaks once
		// width/2 reaches length. The character that triggers the break starts the next line, with
		// the count reset to 0. For "abcdef" with length 2, width reaches 4 at i=3, giving
		// "abc\n", and the end adds "def\n".
		for (i = 0; i < oldstr.length(); i++) {
			// An existing newline stays in the copied text and restarts the width count.
			if (oldstr.charAt(i) == '\n') {
				j = 0;
				continue;
			} else if (oldstr.charAt(i) > 255) {
				j += 2;
			} else {
				j++;
			}

			if (j / 2 >= length) {
				newstr = newstr.concat(oldstr.substring(k, i) + "\n");
				k = i;
				j = 0;
			}
		}
		newstr = newstr.concat(oldstr.substring(k) + "\n");

		return newstr;
	}

	public synchronized String inttodateshow(int datenum) {
		int year = 0;
		int month = 0;
		int day = 0;
		String datestr = "";
		// datenum is seconds since the epoch; the long cast keeps the millisecond product from
		// overflowing int.
		Date d = new Date((long) datenum * 1000);
		Calendar ds = Calendar.getInstance();
		ds.setTime(d);
		year = ds.get(Calendar.YEAR);
		month = ds.get(Calendar.MONTH);
		day = ds.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, hence month + 1; the result is year/month/day without zero
		// padding, in the default time zone.
		datestr = Integer.toString(year) + "/" + Integer.toString(month + 1)
				+ "/" + Integer.toString(day);
		return datestr;
	}

	public synchronized String nowdateshow() {
		int year = 0;
		int month = 0;
		int day = 0;
		String datestr = "";
		Calendar ds = Calendar.getInstance();
		year = ds.get(Calendar.YEAR);
		month = ds.get(Calendar.MONTH);
		day = ds.get(Calendar.DATE);
		datestr = Integer.toString(year) + "/" + Integer.toString(month + 1)
				+ "/" + Integer.toString(day);
		return datestr;
	}

	public synchronized java.util.Date inttodate(int datenum) {
		Date d = new Date((long) datenum * 1000);
		return d;
	}

	public synchronized int datetoint() {
		Date d = null;
		long ds = 0L;

		d = new Date();
		ds = d.getTime();

		// Dividing milliseconds by 1000 truncates to whole seconds.
		return (int) (ds / 1000);
	}

	public synchronized int datetoint(Date d) {
		long ds = 0L;

		ds = d.getTime();

		return (int) (ds / 1000);
	}

	public synchronized String overlengthcut(String str, int length) {
		int i = 0;
		int j = 0;
		if (str == null) {
			return "";
		}
		if (length < 0) {
			return "";
		}

		// Strings of at most length characters are returned whole, before any width counting.
		if (str.length() <= length) {
			return str;
		}
		// Uses the same width rule as dostrcut and cuts before the character at which width/2
		// reaches length, so "abcdef" with length 2 gives "abc".
		for (i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 255) {
				j += 2;
			} else {
				j++;
			}

			if (j / 2 >= length) {
				return str.substring(0, i);
			}
		}
		return str;
	}

	public synchronized String replace(String str, String suba, String subb) {
		// Inputs whose trimmed length is 0 or 1 go through String.replaceAll, where suba is read
		// as a regular expression.
		if (str != null && str.trim().length() <= 1) {
			return str.replaceAll(suba, subb);
		}

		String newstr = "";
		int start = 0;
		int offset = 0;
		int subalength = 0;
		int strlength = 0;

		// The string comes back unchanged if any argument is null, suba equals subb, str is
		// shorter than suba or subb, or any string is empty.
		if (str == null || suba == null || subb == null) {
			return str;
		} else if (suba.equals(subb)) {
			return str;
		} else if (str.length() < suba.length() || str.length() < subb.length()) {
			return str;
		} else if (str.length() <= 0 || suba.length() <= 0
				|| subb.length() <= 0) {
			return str;
		}

		subalength = suba.length();
		strlength = str.length();

		// Copies the text between matches and appends subb for each one; offset jumps past the
		// match, so inserted text is never rescanned. For "a&amp;b" with "&amp;" to "&", start 1
		// gives "a&" and offset 6; no further match follows, so "b" is appended.
		while (str.indexOf(suba) >= 0 && offset <= strlength) {
			start = str.indexOf(suba, offset);
			// indexOf returns -1 once no match lies at or after offset, which ends the loop.
			if (start < offset) {
				break;
			}
			newstr = newstr.concat(str.substring(offset, start));
			newstr = newstr.concat(subb);
			offset = start + subalength;
		}

		newstr = newstr.concat(str.substring(offset));

		return newstr;
	}
	
	
	public static void main(String[] aa){
		HtmlUtil hu = new HtmlUtil();
		String str1 = "''''";
		System.out.println(hu.HTMLcode(str1));
	}
}
