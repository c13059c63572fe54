package mm.purchasesdk.fingerprint;

import android.os.Build;
import android.util.Base64;

/**
 * A mark of this device: a digest of its properties, and of the server's dynamic question.
 */
public class DeviceFingerprint {
	public static boolean enabled = false;
	public static boolean dynamicQuestionEnabled = false;
	private static byte[] deviceDigest;
	private static String question = "";
	private static int errorCode = 0;

	/**
	 * Collects the digest of the device properties.
	 */
	public static void init() {
		deviceDigest = IdentifyApp.sign(Build.MANUFACTURER + "|" + Build.MODEL + "|"
				+ Build.FINGERPRINT);
		// enabled only tells whether init got a digest.
		enabled = deviceDigest != null;
	}

	public static void setDynamicQuestion(String dynamicQuestion, String sessionId) {
		// Joined with "|", e.g. question Q and session S give "Q|S".
		question = dynamicQuestion + "|" + sessionId;
	}

	/**
	 * 0 when the device digest is ready, -6 while it is being collected.
	 */
	public static int create() {
		return deviceDigest == null ? -6 : 0;
	}

	private static String mark(String text) {
		// Before init there is no digest, so the mark is empty and create and createStaticMark
		// report -6.
		if (deviceDigest == null) {
			return "";
		}
		// base64 of SHA-1 over base64(deviceDigest) + "|" + text. SHA-1 gives 20 bytes, so the
		// mark is 28 characters.
		return IdentifyApp.base64encode(IdentifyApp.sign(
				IdentifyApp.base64encode(deviceDigest) + "|" + text));
	}

	/**
	 * The mark for the current dynamic question.
	 */
	public static String getFingerprint() {
		return mark(dynamicQuestionEnabled ? question : "");
	}

	public static String createStaticMark(String timestamp) {
		// The only place errorCode changes.
		errorCode = deviceDigest == null ? -6 : 0;
		return mark(timestamp);
	}

	public static int getErrorCode() {
		return errorCode;
	}

	public static byte[] base64Decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
