/*
 * Plain holder for the fields of a licence; getBeginTime and getEndTime return its notBefore and
 * notAfter times.
 */
package mm.purchasesdk.auth;

/**
 * 授权文件内容
 */
public class AuthInfo {
	public String imei;
	public String imsi;
	public String mobilePhone;
	public String appId;
	public String contentId;
	public String payCode;
	public String orderTime;
	public long notBeforeTime;
	public long notAfterTime;
	public String digestAlg;
	public String digest;
	public String timestamp;
	public String signatureValue;

	public long getBeginTime() {
		return notBeforeTime;
	}

	public long getEndTime() {
		return notAfterTime;
	}
}
