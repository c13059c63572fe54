/*
 * Integrity check of a server reply against its own RespMd5 element.
 */
package mm.purchasesdk.net;

import java.security.MessageDigest;

/**
 * Checks a reply's RespMd5 against the MD5 of the reply without that element.
 */
public class ResponseVerifier {

	public static boolean verify(String reply) {
		int begin = reply.indexOf("<RespMd5>");
		int end = reply.indexOf("</RespMd5>");
		// A missing tag, or a close tag before the open tag, fails the check.
		if (begin < 0 || end < begin) {
			return false;
		}
		String md5 = reply.substring(begin + "<RespMd5>".length(), end).trim();
		// The whole element, tags included, is removed; for example, a<RespMd5>X</RespMd5>b is
		// hashed as ab.
		String rest = reply.substring(0, begin) + reply.substring(end + "</RespMd5>".length());
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(rest.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Uppercase hex, so a lowercase RespMd5 value never matches.
				hex.append(String.format("%02X", b));
			}
			return hex.toString().equals(md5);
		} catch (Exception e) {
			return false;
		}
	}
}
