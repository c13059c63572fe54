/*
 * Authentication step that talks to the billing server. post turns a request into XML, sends it
 * with NetworkRequester and parses the reply into the given response. It raises a
 * PurchaseException for each kind of failure. check adds licence verification on top of post and
 * records the resulting status. sendRequest only posts and returns the raw reply.
 */
package mm.purchasesdk.authstep;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.auth.AuthRequest;
import mm.purchasesdk.auth.AuthResponse;
import mm.purchasesdk.auth.LicenseVerifier;
import mm.purchasesdk.billing.SubscribeRequest;
import mm.purchasesdk.billing.SubscribeResponse;
import mm.purchasesdk.net.NetworkRequester;
import mm.purchasesdk.protocol.BaseRequest;
import mm.purchasesdk.protocol.BaseResponse;
import mm.purchasesdk.startup.StartupChecker;

/**
 * Asks the billing server.
 */
public class ServerAuthStep extends AuthStep {

	/**
	 * Posts the request and parses the reply into response; returns the reply text.
	 */
	private static String post(BaseRequest request, BaseResponse response)
			throws PurchaseException {
		// A request that cannot serialise fails with 117 before any network use.
		String xml = request.toXml();
		if (xml == null) {
			throw new PurchaseException(117);
		}
		NetworkRequester requester = new NetworkRequester(xml);
		int code = requester.request();
		if (code != 0) {
			// The requester's code, 115 from NetworkRequester, is passed on unchanged.
			throw new PurchaseException(code);
		}
		String reply = requester.getResponse();
		try {
			response.parseResponse(reply);
		} catch (Exception e) {
			// Any parse failure also becomes 115, the same code as a transport failure.
			throw new PurchaseException(115);
		}
		return reply;
	}

	/**
	 * True when the server answers ReturnCode 0 with a licence that verifies (104).
	 */
	@Override
	public boolean check(AuthRequest request, AuthResponse response) throws PurchaseException {
		String reply = post(request, response);
		// A nonzero or missing ReturnCode returns false without setting the status code.
		if (!"0".equals(response.getReturnCode())) {
			return false;
		}
		// The key comes from the startup check's reply, so it is only present once
		// StartupChecker.check has read a LicenseKey tag.
		int code = LicenseVerifier.verifyLicense(LicenseVerifier.extractAuthXml(reply),
				StartupChecker.getInstance().config.licenseKey, response.getOrderId());
		PurchaseCode.setStatusCode(code);
		// The status is stored even when it is not 104, so callers can see why verification
		// failed.
		return code == 104;
	}

	@Override
	public String sendRequest(SubscribeRequest request, SubscribeResponse response)
			throws PurchaseException {
		return post(request, response);
	}
}
