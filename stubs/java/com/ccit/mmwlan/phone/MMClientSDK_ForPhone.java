/*
 * Stand-in for the device-security library (com.ccit.mmwlan), which no package registry serves.
 * It reads the IMSI and device id from TelephonyManager and keeps a local certificate file in
 * the app's files folder: SIDSign creates it, checkSecCert tells whether it exists and
 * DestorySecCert deletes it. The signature is a SHA-1 digest of the app id and device id.
 */
package com.ccit.mmwlan.phone;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import org.apache.http.HttpHost;

public class MMClientSDK_ForPhone {
	private static Context context;

	public static int initialMMSDK(Context ctx, IPDress_ForPhone address) {
		context = ctx.getApplicationContext();
		return 0;
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static File certFile() {
		return new File(context.getFilesDir(), "mmwlan_sec.cert");
	}

	public static String getIMSI() {
		return telephony().getSubscriberId();
	}

	public static String getDeviceID() {
		return telephony().getDeviceId();
	}

	/** 0 when the local certificate exists. */
	public static int checkSecCert() {
		return certFile().exists() ? 0 : 1;
	}

	public static SIDSignResult SIDSign(String appId, HttpHost proxy) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					(appId + "&" + getDeviceID()).getBytes("UTF-8"));
			String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
			File cert = certFile();
			cert.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(cert);
			out.write(signature.getBytes("UTF-8"));
			out.close();
			return new SIDSignResult(0, signature);
		} catch (Exception e) {
			return new SIDSignResult(1, null);
		}
	}

	public static void DestorySecCert(Context ctx) {
		certFile().delete();
	}
}
