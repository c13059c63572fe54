/*
 * Process-wide static state for the single request in progress. Purchase.request fills in the
 * context, request type, paycode and count, and the rest of the SDK reads them from here.
 * Configuration such as the server URL and channel id comes from the app's manifest meta-data.
 * holdRequest and releaseRequest let only one request run at a time.
 */
package mm.purchasesdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.net.URI;

/**
 * 计费过程中的全局状态
 * ActivityHolder
 */
public class ActivityHolder {
	/** 0 init, 1 query, 2 order */
	public static int requestType;

	/**
	 * The caller's context, also used as the SDK's general context; the methods below that use it
	 * need setActivity to have run first.
	 */
	private static Context activity;
	private static String appId;
	private static String appKey;
	private static String imsi;
	private static String deviceId;
	private static String paycode;
	/**
	 * Defaults to 1 until a request sets it.
	 */
	private static int subsCount = 1;
	private static String leftDay = "";
	private static String orderId = "";
	private static String tradeId = "";
	private static String programId = "";
	/**
	 * Taken by holdRequest and cleared by releaseRequest.
	 */
	private static boolean requestHeld = false;

	public static void setActivity(Context context) {
		activity = context;
	}

	public static Context getActivity() {
		return activity;
	}

	/**
	 * Same object as getActivity.
	 */
	public static Context getContext() {
		return activity;
	}

	/**
	 * Sets only the app id and leaves any key from setAppCredentials in place.
	 */
	public static void setAppInfo(String id) {
		appId = id;
	}

	public static void setAppCredentials(String id, String key) {
		appId = id;
		appKey = key;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void setImsi(String value) {
		imsi = value;
	}

	public static String getImsi() {
		return imsi;
	}

	public static void setDeviceId(String value) {
		deviceId = value;
	}

	public static String getImei() {
		return deviceId;
	}

	public static boolean isPhone() {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// False when there is no telephony service or the phone type is none.
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static void setPayCode(String value) {
		paycode = value;
	}

	public static String getPayCode() {
		return paycode;
	}

	public static void setSubsCount(int count) {
		subsCount = count;
	}

	public static int getSubsCount() {
		return subsCount;
	}

	/**
	 * For example, a count of 2 gives "2".
	 */
	public static String getSubsNumber() {
		return String.valueOf(subsCount);
	}

	public static void setLeftDay(String value) {
		leftDay = value;
	}

	/**
	 * Writes the same field as setLeftDay.
	 */
	public static void setValidDate(String value) {
		leftDay = value;
	}

	public static String getLeftDay() {
		return leftDay;
	}

	public static void setOrderId(String value) {
		orderId = value;
	}

	public static String getOrderId() {
		return orderId;
	}

	public static void setTradeId(String value) {
		tradeId = value;
	}

	public static String getTradeId() {
		return tradeId;
	}

	/**
	 * Clears the order's results; the app id, paycode, IMSI and program id are kept.
	 */
	public static void resetSession() {
		orderId = "";
		tradeId = "";
		leftDay = "";
	}

	public static void setStartupValue(String value) {
		programId = value;
	}

	public static String getProgramId() {
		return programId;
	}

	private static String getMetaData(Context context, String name) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Null when the app has no meta-data or no entry of that name.
			return meta == null ? null : meta.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			// Also null when the package cannot be found.
			return null;
		}
	}

	public static String getServerUrl(Context context) {
		return getMetaData(context, "mm.purchasesdk.SERVER_URL");
	}

	public static String getChannelId() {
		return getMetaData(activity, "mm.purchasesdk.CHANNEL_ID");
	}

	public static String getIp() {
		// The host part of the server URL.
		return URI.create(getServerUrl(activity)).getHost();
	}

	public static int getPort() {
		// URI.getPort gives -1 when the URL has no explicit port.
		return URI.create(getServerUrl(activity)).getPort();
	}

	public static String getSdkVersion() {
		// Sent as the Version field of the startup request.
		return "1.0.0";
	}

	public static boolean isLicenseCacheEnabled() {
		// Fixed to true.
		return true;
	}

	public static boolean getNeedPassword() {
		// Fixed to true.
		return true;
	}

	/**
	 * Holds the SDK for one request; false while another request is held.
	 */
	public static synchronized boolean holdRequest() {
		// Synchronized, so of two concurrent callers only one gets true.
		if (requestHeld) {
			return false;
		}
		requestHeld = true;
		return true;
	}

	public static synchronized void releaseRequest() {
		// After this, the next holdRequest succeeds.
		requestHeld = false;
	}
}
