/*
 * Checks query before and after a licence exists. An unbought paycode answers 240 with null info.
 * After LicenseVerifier accepts a licence that BillingServer signed for this app id, paycode, IMSI
 * and device id, query answers 101 with that licence's order id and 30 days left.
 */
package mm.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import mm.purchasesdk.auth.LicenseVerifier;
import mm.purchasesdk.server.BillingServer;
import mm.purchasesdk.util.ActivityHolder;

import org.junit.Test;

public class QueryTest extends SdkTestBase {

	@Test
	public void queryFinds240BeforeAndTheStoredLicence101After() throws Exception {
		Purchase.getInstance().query(activity, "30000000000201", listener);
		waitUntil(() -> listener.has("query 240"));
		assertNull(listener.info);

		// the licence as an order stores it
		ActivityHolder.setPayCode("30000000000201");
		// 104 means the licence was accepted and stored. The paycode is set on ActivityHolder
		// first, since this test makes no order that would set it.
		assertEquals(104, LicenseVerifier.verifyLicense(
				BillingServer.licence(APP_ID, "30000000000201", IMSI, "860000000000001",
						APP_ID + "&" + IMSI),
				BillingServer.publicKey(), "O201"));

		Recorder after = new Recorder();
		Purchase.getInstance().query(activity, "30000000000201", after);
		waitUntil(() -> after.has("query 101"));
		assertEquals("30000000000201", after.info.get("Paycode"));
		assertEquals("O201", after.info.get("OrderId"));
		assertEquals("30", after.info.get("LeftDay"));
	}
}
