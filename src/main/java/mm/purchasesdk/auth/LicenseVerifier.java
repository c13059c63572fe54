/*
 * Checks a license that arrives as base64 text. It decodes and decrypts the license, parses it
 * into AuthInfo, requires its paycode, appId and imsi to match ActivityHolder, and verifies its
 * signature against the supplied certificate. If the license passes and caching is on, it may
 * store the license. It returns an int status: 104 on success, 241 on a decode or parse failure,
 * and 242 on a missing appId, a mismatch or a bad signature. A parse failure, a mismatch or a bad
 * signature also clears any stored license for the current app, paycode and imsi through
 * LocalAuthStep.
 */
package mm.purchasesdk.auth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mm.purchasesdk.authstep.LocalAuthStep;
import mm.purchasesdk.fingerprint.CertVerifier;
import mm.purchasesdk.fingerprint.DeviceFingerprint;
import mm.purchasesdk.fingerprint.IdentifyApp;
import mm.purchasesdk.fingerprint.VerifyException;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

public class LicenseVerifier {
	private static final String TAG = LicenseVerifier.class.getSimpleName();

	/*
	 * 校验授权文件
	 */
	public static int verifyLicense(String b64data, String b64cert,
			String paycode) {
		int license_Sum = 100;
		String imsi = "";
		String auth_xml = "";
		byte licenseBytes[] = null;
		
		LocalAuthStep mLocalAuthStep = new LocalAuthStep();
		
		imsi = ActivityHolder.getImsi();

		// The decryption key is the appId and imsi joined by "&", so appId "A1" with imsi "X"
		// gives "A1&X".
		String key = ActivityHolder.getAppId() + "&" + imsi;
		Logger.debug(TAG, "KEY--〉" + key);
		try {
			licenseBytes = DeviceFingerprint.base64Decode(b64data);
		} catch (Exception e) {
			Logger.error(TAG, "base64 decrypt license file failure");

			return 241;
		}
		
		// 对licenseBytes进行ndk解密
		byte[] licenseBytesNdk = IdentifyApp.decrypt(licenseBytes, new String(key));
		// When decryption yields nothing, the base64 text itself is handed to the XML parser;
		// nothing returns at this point.
		if (licenseBytesNdk == null) {
			Logger.error(TAG, 
					"Base64 decrypt license file failure,auth file is null," + 
					"code=241");
			auth_xml = b64data;
		} else {
			// The decrypted bytes hold only the inner elements, so the root tag is added back;
			// parseAuthorization needs that tag to create AuthInfo.
			auth_xml = "<MM_User_Authorization>" + new String(licenseBytesNdk)+ "</MM_User_Authorization>";
			Logger.debug(TAG, "after ndk decode: " + auth_xml);
		}
		
		AuthInfo authInfo = null;
		try {

			Logger.debug(TAG, auth_xml);
			authInfo = AuthChecker.parseAuthBytes(auth_xml.getBytes(), "utf-8");
			// Null here means the root tag or the APPUID element was missing.
			if (authInfo == null) {
				license_Sum = 242;
				return license_Sum;
			}
		}catch (Exception ex) {
			license_Sum = 241;
			Logger.debugException(TAG, "parsed auth xml file failed!", ex);
			
			mLocalAuthStep.clearLicense(
					ActivityHolder.getAppId(), 
					ActivityHolder.getPayCode(), 
					ActivityHolder.getImsi());
			return license_Sum;
			
		}
		
		// 验证xml
		boolean paycode_appid_flag = 	ActivityHolder.getPayCode().equals(
										authInfo.payCode) &&// 支付代码
										ActivityHolder.getAppId().equals(
										authInfo.appId) &&// appid
										ActivityHolder.getImsi().equals(
										authInfo.imsi);// IMSI
		
		if(!paycode_appid_flag){
			license_Sum = 242;
			mLocalAuthStep.clearLicense(
					ActivityHolder.getAppId(), 
					ActivityHolder.getPayCode(), 
					ActivityHolder.getImsi());
			Logger.error(TAG, "Auth validate failed! paycode or appid or imsi error,"
					+ "code=242");
			return license_Sum;
		}
		
		// The signature is checked over the reconstructed XML, so it covers the decrypted content.
		boolean auth_verify_flag = verifySignature(auth_xml, b64cert);
		if(!auth_verify_flag){
			// 认证不通过
			license_Sum = 242;
			mLocalAuthStep.clearLicense(
					ActivityHolder.getAppId(), 
					ActivityHolder.getPayCode(), 
					ActivityHolder.getImsi());
			Logger.error(TAG, "Auth validate failed! verify auth failed,"
					+ "code=242");
			return license_Sum;
		}
		
		// 公钥签名验证通过 验证授权是否过期 
		long before = authInfo.notAfterTime;
		long now = Calendar.getInstance().getTimeInMillis();
		
		logTimestamp(before);
		logTimestamp(now);
		
		if (now < before) {
			mLocalAuthStep.clearLicense(
					ActivityHolder.getAppId(), 
					ActivityHolder.getPayCode(), 
					ActivityHolder.getImsi());
		}
		
		// A validity window longer than 10,000 ms counts as reusable. A 5-second window gives
		// false and nothing is cached, while a one-hour window gives true.
		boolean oneTimeFlag = (authInfo.notAfterTime - authInfo.notBeforeTime) > (10 * 1000);
		logTimestamp(authInfo.notAfterTime);
		logTimestamp(authInfo.notBeforeTime);
		

		// Caching needs both the global cache setting and a reusable window. It stores the
		// original base64 text, not the decrypted XML.
		if (ActivityHolder.isLicenseCacheEnabled() && oneTimeFlag) {
			mLocalAuthStep.storeLicense(
				ActivityHolder.getAppId(), 
				ActivityHolder.getPayCode(), 
				b64data, 
				authInfo.getBeginTime(), 
				authInfo.getEndTime(), 
				paycode, 
				ActivityHolder.getImsi());
		}
		
		return 104;
		
	}
	
	
	/*
	 * 截取授权文件的内容
	 */
	public static String extractAuthXml(String license) {
		String begTag = "<MM_User_Authorization>";
		int authBeginInd = license.indexOf(begTag);
		String endTag = "</MM_User_Authorization>";
		int authEndInd = license.indexOf(endTag);
		String ret = license.substring(
					authBeginInd + begTag.length(),
					authEndInd);
		Logger.debug(TAG, "before ndk decode: " + ret);
		return ret;
	}

	/*
	 *  调试专用 读取时间戳
	 */
	public static void logTimestamp(long timestamp) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(timestamp);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

		Logger.debug(
				TAG,
				"timer: " + simpleDateFormat.format(cal.getTime()));
	}

	/*
	 * 对授权文件进行签名校验 cert 公钥
	 */
	public static boolean verifySignature(String xmlAuth, String cert) {
		Logger.debug(TAG, "verificationAuthSign certificate is: " + cert);

		String signContentBeginTag = "<Signature_content>";
		int signContentBeginInd = xmlAuth.indexOf(signContentBeginTag);
		String signContentEndTag = "</Signature_content>";
		int signContentEndInd = xmlAuth.indexOf(signContentEndTag)
				+ signContentEndTag.length();
		String signContent = null;
		
		if (signContentBeginInd >= 0) {
			signContent = xmlAuth.substring(
							signContentBeginInd,
							signContentEndInd);
			Logger.debug(TAG, "verificationAuthSign signContent is: " + signContent);

			String signValueBeginTag = "<SignatureValue>";
			String signValueEndTag = "</SignatureValue>";

			int signValueBeginInd = xmlAuth.indexOf(signValueBeginTag);

			if (signValueBeginInd >= 0) {
				String signValue = xmlAuth.substring(
						signValueBeginInd + signValueBeginTag.length(),
						xmlAuth.indexOf(signValueEndTag));
				Logger.debug(TAG, "verificationAuthSign signValue is: " + signValue);
				int verifyWithCert = 0;
				try {
					verifyWithCert = CertVerifier.verify(259, cert.getBytes(),
							signContent.getBytes(), signValue.getBytes());
				} catch (VerifyException verifyException) {
					Logger.debugException(TAG, "verify failed", verifyException);
					return false;
				} catch (Exception ex) {
					Logger.error(TAG, "base64 decrypt license file failure");
					return false;
				}
				Logger.debug(TAG, "verificationAuthSign verifyWithCert result is: "
						+ verifyWithCert);

				return verifyWithCert == 0;
			}
		}

		return false;
	}

}
