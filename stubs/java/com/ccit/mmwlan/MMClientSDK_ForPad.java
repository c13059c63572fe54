/*
 * Stand-in for the device-security library's pad interface (com.ccit.mmwlan), which no package
 * registry serves. The SDK supports phones only, so nothing reaches it; it answers no SIM.
 */
package com.ccit.mmwlan;

public class MMClientSDK_ForPad {

	public static String getIMSI_PAD() {
		return null;
	}

	public static String getDeviceID_PAD() {
		return null;
	}
}
