package mm.purchasesdk.authstep;

import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.auth.AuthRequest;
import mm.purchasesdk.auth.AuthResponse;
import mm.purchasesdk.billing.SubscribeRequest;
import mm.purchasesdk.billing.SubscribeResponse;

/**
 * One step of authentication or ordering.
 */
public abstract class AuthStep {

	/**
	 * True when the paycode is already ordered; a null return code on the response means this
	 * step had no answer.
	 */
	public abstract boolean check(AuthRequest request, AuthResponse response)
			throws PurchaseException;

	/**
	 * Sends a subscribe request and returns the reply text, or null when this step sends none.
	 */
	public String sendRequest(SubscribeRequest request, SubscribeResponse response)
			throws PurchaseException {
		// The default sends nothing, so callers must treat a null reply as no request made.
		return null;
	}
}
