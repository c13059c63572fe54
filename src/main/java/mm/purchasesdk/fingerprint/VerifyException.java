package mm.purchasesdk.fingerprint;

/**
 * A signature that cannot be checked: an unknown algorithm or an unreadable key.
 */
public class VerifyException extends Exception {

	/**
	 * cause is null for an unknown algorithm and set for an unreadable key.
	 */
	public VerifyException(String message, Throwable cause) {
		super(message, cause);
	}
}
