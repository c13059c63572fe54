package mm.purchasesdk.cert;

import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import mm.purchasesdk.PurchaseCallback;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.net.EnvironmentChecker;
import mm.purchasesdk.util.Logger;

import org.apache.http.HttpHost;

public class OrderProcessor {

	private static final String TAG = OrderProcessor.class.getSimpleName();

	/**
	 * 
	 * <br>
	 * <b>功能：</b>获取SIDSign，并转换其结果码<br>
	 * 
	 * @return
	 */
	public static int applyForCert() {
		// Maps SIDSign results: 0 gives 100, 2 through 7 give 215 through 220, and any other value
		// gives 214.
		int result;

		String proxyHost = EnvironmentChecker.getProxyHost(ActivityHolder.getContext());

		// A found proxy is always used on port 80 over http. A null host means a direct
		// connection.
		HttpHost proxyHttpHost = proxyHost == null ? null : new HttpHost(
				proxyHost, 80, "http");

		String appid = ActivityHolder.getAppId();

		Logger.debug(TAG, "ip=" + ActivityHolder.getIp() + ",port="
				+ ActivityHolder.getPort() + ",appid=" + appid);

		int sigCode = MMClientSDK_ForPhone.SIDSign(appid,
				proxyHttpHost).getResult();

		Logger.debug(TAG, "SidSignature result--〉" + sigCode);
		if (sigCode != 0) {// 失败
			Logger.error(TAG, "applyforCert failure: " + sigCode);
			if (sigCode == 2) {
				result = 215;
			} else if (sigCode == 3) {
				result = 216;
			} else if (sigCode == 4) {
				result = 217;
			} else if (sigCode == 5) {
				result = 218;
			} else if (sigCode == 6) {
				result = 219;
			} else if (sigCode == 7) {
				result = 220;
			} else {
				result = 214;
			}
		} else {
			result = 100;
		}

		return result;
	}

	/**
	 * Applies for a certificate only when checkSecCert returns nonzero. Returns 100 when the
	 * certificate is present or the application succeeded. A failed application returns its code
	 * and skips notifyAfterApply. Any exception, including one from the callbacks or a null
	 * callback, gives 221.
	 */
	public static int checkCert(PurchaseCallback callback) {
		int result = 100;
		boolean isChecked = MMClientSDK_ForPhone.checkSecCert() == 0;

		if (!isChecked) {
			try {
				callback.notifyBeforeApply();

				int code = OrderProcessor.applyForCert();
				if (code != 100) {
					result = code;
				} else {
					callback.notifyAfterApply();
				}
			} catch (Exception e) {
				Logger.debug(TAG, "checkPhoneCert exception", e);
				result = 221;
			}
		}

		return result;
	}

}
