package mm.purchasesdk.fingerprint;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies a signature with a public key.
 */
public class CertVerifier {
	/** SHA1withRSA */
	public static final int SHA1_WITH_RSA = 259;

	/**
	 * cert is a base64 X.509 public key and signature is base64; 0 when the signature verifies,
	 * 1 when it does not.
	 */
	public static int verify(int algorithm, byte[] cert, byte[] content, byte[] signature)
			throws VerifyException {
		// Only 259 is accepted; any other value throws rather than returning 1.
		if (algorithm != SHA1_WITH_RSA) {
			throw new VerifyException("unknown algorithm " + algorithm, null);
		}
		PublicKey key;
		try {
			// cert is base64-decoded before it is parsed as an X.509 key.
			key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(cert, Base64.DEFAULT)));
		} catch (Exception e) {
			throw new VerifyException("unreadable key", e);
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(content);
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? 0 : 1;
		} catch (Exception e) {
			// Any failure while verifying, including a signature that is not valid base64, counts
			// as a mismatch.
			return 1;
		}
	}
}
