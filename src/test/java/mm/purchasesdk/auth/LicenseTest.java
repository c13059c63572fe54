/*
 * Checks the local licence store through LicenseVerifier and LocalAuthStep. A licence signed with
 * another key, or made for another IMSI, is refused with 242 and not stored. One signed with the
 * server key gives 104 and is stored. An expired stored licence fails the check with no return
 * code, and a live one gives 104 with its order id and valid days.
 */
package mm.purchasesdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPairGenerator;
import java.util.Base64;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.SdkTestBase;
import mm.purchasesdk.authstep.LocalAuthStep;
import mm.purchasesdk.server.BillingServer;
import mm.purchasesdk.util.ActivityHolder;

import org.junit.Before;
import org.junit.Test;

public class LicenseTest extends SdkTestBase {
	static final String PAYCODE = "30000000000301";
	static final String KEY = APP_ID + "&" + IMSI;

	@Before
	public void setUpSession() {
		// Session values that LocalAuthStep matches a stored licence against.
		ActivityHolder.setActivity(activity);
		ActivityHolder.setAppCredentials(APP_ID, "appkey");
		ActivityHolder.setImsi(IMSI);
		ActivityHolder.setPayCode(PAYCODE);
	}

	static boolean stored() {
		// True only when a stored, unexpired licence matches the session above; it runs with a
		// null first argument and a fresh response.
		return new LocalAuthStep().check(null, new AuthResponse());
	}

	@Test
	public void licenceSignedWithAnotherKeyIsRefused() throws Exception {
		// A new key pair unrelated to the server's, so the signature cannot verify.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		String otherKey = Base64.getEncoder().encodeToString(
				generator.generateKeyPair().getPublic().getEncoded());
		String licence = BillingServer.licence(APP_ID, PAYCODE, IMSI, "860000000000001", KEY);
		assertEquals(242, LicenseVerifier.verifyLicense(licence, otherKey, "O1"));
		assertFalse(stored());
		// The same licence checked with the server's key is accepted and stored, which shows the
		// 242 above came from the key alone.
		assertEquals(104, LicenseVerifier.verifyLicense(licence, BillingServer.publicKey(), "O1"));
		assertTrue(stored());
	}

	@Test
	public void licenceForAnotherImsiIsRefused() throws Exception {
		// The licence names an IMSI other than the session's IMSI, so it is refused even though
		// its signature is valid.
		String licence = BillingServer.licence(APP_ID, PAYCODE, "460009999999999", "860000000000001", KEY);
		assertEquals(242, LicenseVerifier.verifyLicense(licence, BillingServer.publicKey(), "O1"));
		assertFalse(stored());
	}

	@Test
	public void expiredLicenceIsClearedAndValidOneGives104() throws Exception {
		LocalAuthStep step = new LocalAuthStep();
		// The licence expired a second ago, so check is false and sets no return code.
		step.storeLicense(APP_ID, PAYCODE, "data", 0, System.currentTimeMillis() - 1000, "O1", IMSI);
		AuthResponse response = new AuthResponse();
		assertFalse(step.check(null, response));
		assertEquals(null, response.getReturnCode());

		// With one second left, check succeeds and the valid date reads "1".
		step.storeLicense(APP_ID, PAYCODE, "data", 0, System.currentTimeMillis() + 1000, "O2", IMSI);
		assertTrue(step.check(null, response));
		assertEquals(104, PurchaseCode.getStatusCode());
		assertEquals("O2", response.getOrderId());
		assertEquals("1", response.getValidDate());
	}
}
