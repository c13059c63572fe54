/*
 * Stand-in for the device-security library's address settings (com.ccit.mmwlan), which no
 * package registry serves: it keeps the certificate server address and SMS number it is given.
 */
package com.ccit.mmwlan.phone;

public class IPDress_ForPhone {
	private String applySecCertIP;
	private String smsNumber;

	public void setStrApplySecCertIP(String ip) {
		applySecCertIP = ip;
	}

	public void setStrSMSNumber(String number) {
		smsNumber = number;
	}
}
