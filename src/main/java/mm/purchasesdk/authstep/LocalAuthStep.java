package mm.purchasesdk.authstep;

import android.content.Context;
import android.content.SharedPreferences;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.auth.AuthRequest;
import mm.purchasesdk.auth.AuthResponse;
import mm.purchasesdk.util.ActivityHolder;

/**
 * Licences stored on the device, keyed by app id, paycode and IMSI.
 */
public class LocalAuthStep extends AuthStep {
	private static final String PREFS = "mm_purchase_license";
	/**
	 * Milliseconds in a day: 86 400 000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static SharedPreferences prefs() {
		return ActivityHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Each licence field is stored under this key plus a suffix, e.g. "A&P&I.data", ".begin",
	 * ".end", ".order".
	 */
	private static String key(String appId, String payCode, String imsi) {
		return appId + "&" + payCode + "&" + imsi;
	}

	public void storeLicense(String appId, String payCode, String b64data, long begin,
			long end, String orderId, String imsi) {
		String key = key(appId, payCode, imsi);
		// commit writes synchronously, so a check right after sees the licence.
		prefs().edit().putString(key + ".data", b64data).putLong(key + ".begin", begin)
				.putLong(key + ".end", end).putString(key + ".order", orderId).commit();
	}

	public void clearLicense(String appId, String payCode, String imsi) {
		String key = key(appId, payCode, imsi);
		prefs().edit().remove(key + ".data").remove(key + ".begin").remove(key + ".end")
				.remove(key + ".order").commit();
	}

	/**
	 * True for a stored licence not yet past its end, with status 104 and the order id and days
	 * left set on the response; an expired licence is cleared.
	 */
	@Override
	public boolean check(AuthRequest request, AuthResponse response) {
		// request is not read, which lets SessionCleaner pass null.
		String appId = ActivityHolder.getAppId();
		String payCode = ActivityHolder.getPayCode();
		String imsi = ActivityHolder.getImsi();
		String key = key(appId, payCode, imsi);
		SharedPreferences prefs = prefs();
		// Only the presence of .data decides whether a licence exists; .begin is never checked
		// here.
		if (!prefs.contains(key + ".data")) {
			return false;
		}
		// A missing .end reads as 0, giving a negative left, so the licence is treated as expired
		// and cleared.
		long left = prefs.getLong(key + ".end", 0) - System.currentTimeMillis();
		if (left <= 0) {
			clearLicense(appId, payCode, imsi);
			return false;
		}
		PurchaseCode.setStatusCode(104);
		response.setOrderId(prefs.getString(key + ".order", ""));
		// Rounds up to whole days: 1 ms left gives 1, and 36 h gives 2.
		response.setValidDate(String.valueOf((left + DAY - 1) / DAY));
		return true;
	}
}
