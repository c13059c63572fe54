package mm.purchasesdk.query;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.auth.AuthResponse;
import mm.purchasesdk.authstep.LocalAuthStep;
import mm.purchasesdk.util.ActivityHolder;

/**
 * Loads the stored licence of the current paycode for a query; an expired one is dropped.
 */
public class SessionCleaner {

	public static void clean() {
		AuthResponse response = new AuthResponse();
		// LocalAuthStep.check does not read its request. A found licence leaves status 104, set by
		// check.
		if (new LocalAuthStep().check(null, response)) {
			ActivityHolder.setOrderId(response.getOrderId());
			ActivityHolder.setLeftDay(response.getValidDate());
		} else {
			// A missing or expired licence sets 240.
			PurchaseCode.setStatusCode(240);
		}
	}
}
