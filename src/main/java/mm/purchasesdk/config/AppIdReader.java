package mm.purchasesdk.config;

import android.content.Context;

import mm.purchasesdk.util.SdkContext;

/**
 * Reads the app id; null when none was given.
 */
public class AppIdReader {

	public static String readAppId(Context context) {
		String appId = SdkContext.getAppInfo();
		// context is not read. A whitespace-only id counts as none, and any other id is trimmed.
		return (appId == null || appId.trim().length() == 0) ? null : appId.trim();
	}
}
