/*
 * Stand-in for the device-security library's SID signature result (com.ccit.mmwlan), which no
 * package registry serves.
 */
package com.ccit.mmwlan.phone;

public class SIDSignResult {
	private final int result;
	private final String userSignature;

	SIDSignResult(int result, String userSignature) {
		this.result = result;
		this.userSignature = userSignature;
	}

	/** 0 when the signature was made. */
	public int getResult() {
		return result;
	}

	public String getUserSignature() {
		return userSignature;
	}
}
