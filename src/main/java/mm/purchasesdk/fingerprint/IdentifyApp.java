package mm.purchasesdk.fingerprint;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and the AES cipher of licences and passwords.
 */
public class IdentifyApp {

	public static byte[] sign(String text) {
		try {
			// Returns 20 bytes, or null when digesting fails.
			return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	public static String base64encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 gives 16 bytes, so the cipher is always AES-128 whatever the length of key.
		byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		// ECB with PKCS5 padding: a 6-byte password pads to one 16-byte block, which is 24 base64
		// characters.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
		return cipher;
	}

	/**
	 * AES/ECB/PKCS5Padding keyed by MD5(key); null when the data does not decrypt.
	 */
	public static byte[] decrypt(byte[] data, String key) {
		try {
			// A wrong key usually fails on the padding and so returns null.
			return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The password encrypted with the session id as key, base64; null on failure.
	 */
	public static String encryptPassword(String password, String sessionId) {
		try {
			return base64encode(cipher(Cipher.ENCRYPT_MODE, sessionId).doFinal(
					password.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}
}
