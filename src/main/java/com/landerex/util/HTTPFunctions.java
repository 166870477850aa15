/*
 * Sends a string as the body of an HTTP request and returns the reply as text. query writes the
 * parameter, then copy(DataInputStream) reads the response in 20-byte chunks, appends each through
 * the block-growing copy, and trims the result to the bytes actually read.
 */
package com.landerex.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class HTTPFunctions {
	public static byte[] copy(DataInputStream in) {
		byte[] retu = new byte[20];
		byte[] buffer = new byte[20];
		int len = 0;
		int arrlen = 0;
		try {
			while ((len = in.read(buffer)) > 0) {
				retu = copy(retu, arrlen, buffer, len);
				arrlen += len;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
		// drop the unused capacity at the end of the buffer
		return Arrays.copyOf(retu, arrlen);
	}

	public static byte[] copy(byte[] arr, int arrlen, byte[] b, int blen) {
		return copy(arr, arrlen, b, blen, 15);
	}

	/**
	 * Grows the array only when the new bytes do not fit, to arrlen + blocksize, with blocksize
	 * raised by blen when smaller. Example: arrlen 20, blen 20, length 20 gives blocksize 35 and a
	 * new length of 55.
	 */
	public static byte[] copy(byte[] arr, int arrlen, byte[] b, int blen, int blocksize) {
		if (arr == null) {
			arr = new byte[15];
			arrlen = 0;
		}
		if (blocksize == 0) {
			blocksize = 15;
		}
		if ((arrlen + blen) > arr.length) {
			if (blocksize < blen) {
				blocksize += blen;
			}
			// The filled prefix goes through a temporary array because arr is replaced by the
			// larger one.
			byte[] buffer = new byte[arrlen];
			HTTPFunctions.copy(arr, buffer);
			arr = new byte[arrlen + blocksize];
			HTTPFunctions.copy(buffer, arr);
		}
		for (int idx = arrlen; idx < (arrlen + blen); idx++) {
			arr[idx] = b[idx - arrlen];
		}
		return arr;
	}

	/**
	 * Copies only up to the shorter of the two arrays.
	 */
	public static void copy(byte[] arr, byte[] kong) {
		if (kong == null || arr == null) {
			return;
		}
		for (int idx = 0; idx < arr.length; idx++) {
			if (idx >= kong.length) {
				return;
			}
			kong[idx] = arr[idx];
		}
	}

	public static String query(String urlstr, String para) {
		return query(urlstr, para, "utf-8");
	}

	/**
	 * @param para
	 * @return 元字符串
	 */
	public static String query(String urlstr, String para, String charset) {
		String retu = "";
		boolean IsPrt = false;
		URL url;
		try {
			url = new URL(urlstr);
			if (IsPrt) {
				System.out.println("\r\n===HTTPFunctions===\r\n发送：" + urlstr + "\r\n" + para);
			}
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);
			// The body is always encoded as UTF-8; charset affects only decoding of the reply.
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			if (CommonFunctions.isNNull(para)) {
				out.write(para);
			}
			out.flush();
			out.close();
			DataInputStream in = new DataInputStream(connection.getInputStream());
			// Without a charset the platform default decodes the bytes.
			if (CommonFunctions.isNNull(charset)) {
				retu += new String(copy(in), charset);
			} else {
				retu += new String(copy(in));
			}
			if (IsPrt) {
				System.out.println("返回：" + retu + "\r\n======\r\n");
			}
			in.close();
		} catch (IOException e) {
			// Failures return this marker string instead of throwing.
			retu = "MyException";
			e.printStackTrace();
		}
		return retu;
	}

	public static void main(String[] args) {
		System.out.println(query("http://www.service.example/setclient/setuserdata", "abc"));
	}
}
