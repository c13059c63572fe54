package mm.purchasesdk.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM's IMSI; null when there is none.
 */
public class DeviceIdReader {

	public static String readId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId needs READ_PHONE_STATE, and may itself return null without a SIM.
		return tm == null ? null : tm.getSubscriberId();
	}
}
