package mm.purchasesdk.util;

/**
 * The app information given through Purchase.setAppInfo.
 */
public class SdkContext {

	/**
	 * Gives only the app id; the app key set with it is left out.
	 */
	public static String getAppInfo() {
		return ActivityHolder.getAppId();
	}
}
