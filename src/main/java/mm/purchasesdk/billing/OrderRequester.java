/*
 * Sends one subscribe request and turns the server's answer into an SDK status code. Values from
 * the caller's bundle fill a SubscribeRequest, which goes with a fresh SubscribeResponse to each
 * AuthStep in turn until one returns a raw result. The response object is filled as a side effect
 * of that call. It is then read for the return code, order id and valid date. The final code goes
 * back to the caller, and some failure paths also record it in PurchaseCode.
 */
package mm.purchasesdk.billing;

import android.os.Bundle;

import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.ArrayList;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.authstep.AuthStep;
import mm.purchasesdk.authstep.ServerAuthStep;
import mm.purchasesdk.startup.StartupChecker;
import mm.purchasesdk.auth.LicenseVerifier;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.net.ResponseVerifier;

public class OrderRequester {

	static final String TAG = OrderRequester.class.getSimpleName();

	/**
	 * The order is fixed: build the request, send it, verify when the code needs it, then map. A
	 * code of 0 only leads to success after the license check.
	 */
	public static int processOrder(OrderSession session, Bundle bundle) {
		String result = null;

		// The list holds one step; the loop below stops at the first step that returns a non-null
		// result.
		ArrayList<AuthStep> authSteps = new ArrayList<AuthStep>();
		authSteps.add(new ServerAuthStep());

		SubscribeRequest reqContext = new SubscribeRequest();
		// Without a bundle the request keeps its defaults: separator " ", order count 1 and all
		// flags false.
		if (bundle != null) {
			reqContext.setDynamicMark(bundle.getString("dyMark"));
			reqContext.setCheckAnswer(bundle.getString("CheckAnswer"));
			reqContext.setCheckId(bundle.getString("CheckId"));
			reqContext.setPayPwd(bundle.getString("Password"));
			// The "RandomPwd" value is stored as the request's separator.
			reqContext.setSeparator(bundle
					.getString("RandomPwd"));
			reqContext.setSessionId(bundle.getString("SessionId"));
			// Bundle.getInt gives 0 for a missing key, so an absent OrderCount replaces the
			// default of 1 with 0.
			reqContext.setOrderCount(bundle.getInt("OrderCount"));
			reqContext.setMultiSubs(bundle.getBoolean("multiSubs"));
			reqContext.setNeedPasswd(bundle.getBoolean("NeedPasswd"));
			reqContext.setNeedInput(bundle.getBoolean("NeedInput"));
		}

		SubscribeResponse response = new SubscribeResponse();
		for (AuthStep step : authSteps) {
			try {
				result = step.sendRequest(reqContext, response);
			} catch (PurchaseException e) {
				// The code is stored globally as well as returned, so later readers of
				// PurchaseCode see it too.
				PurchaseCode.setStatusCode(110);
				return 110;
			}
			if (result != null) {
				break;
			}
		}

		// Returns 0 when no step produced a raw result, or when parsing found no ReturnCode tag.
		if (result == null || response.getReturnCode() == null) {
			return 0;
		}

		// Parses the return code as a decimal string, for example "13" becomes 13.
		int returnCode = Integer.valueOf(response.getReturnCode());

		Logger.debug(TAG, "billing code:" + returnCode);

		// Only codes 0 and 1 need the raw result to pass ResponseVerifier; every other code goes
		// straight to the mapping below.
		if (returnCode != 0 && returnCode != 1) {
		} else if (!ResponseVerifier.verify(result)) {
			PurchaseCode.setStatusCode(121);
			return 121;
		}

		switch (returnCode) {
		case 0:// 提取并校验返回的证书
			String auth = LicenseVerifier.extractAuthXml(result);
			if (auth == null || auth.length() == 0) {
				Logger.warn(TAG, "no license file");
				return 241;
			}
			// The license verifier's code replaces the server code. Only 104 returns early; any
			// other value breaks out and is returned as it is.
			returnCode = LicenseVerifier.verifyLicense(auth,
					StartupChecker.getInstance().config.licenseKey, response.getOrderId());
			if (returnCode == 104) {
				// Order id and valid date go back through the caller's bundle, so this path
				// expects a non-null bundle.
				bundle.putString("OrderId", response.getOrderId());
				bundle.putString("LeftDay", response.getValidDate());
				return returnCode;
			}
			break;
		// Each server code maps to one SDK code, for example 1 gives 403 and 36 gives 404. Any
		// code not listed gives 416.
		case 1:
			returnCode = 403;
			break;
		case 11:
			returnCode = 405;
			break;
		case 12:
			returnCode = 406;
			break;
		case 13:
			returnCode = 421;
			break;
		case 14:// 销毁本地安全证书

			try {
				// A failure here is only printed, and the result is still 408.
				MMClientSDK_ForPhone.DestorySecCert(null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			returnCode = 408;
			break;
		case 15:
			returnCode = 409;
			break;
		case 16:
			returnCode = 410;
			break;
		case 17:
			returnCode = 412;
			break;
		case 18:
			returnCode = 414;
			break;
		case 19:
			returnCode = 415;
			break;
		case 36:
			returnCode = 404;
			break;
		case 38:
			returnCode = 420;
			break;
		case 42:
			returnCode = 411;
			break;
		case 101:
			returnCode = 419;
			break;
		default:
			returnCode = 416;
			break;
		}
		return returnCode;
	}
}
