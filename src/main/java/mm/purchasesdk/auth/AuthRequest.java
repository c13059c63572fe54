/*
 * Builds the XML body of the authorization request from static app and device values in
 * ActivityHolder, plus two per-request fields for the subscription number and the next-cycle flag.
 * toXml writes the elements in a fixed order and computes one seconds-based timestamp that feeds
 * both the signature and the static mark. On failure it returns null and leaves a reason in
 * errorCode: 243 when the static mark can't be built, 117 for any exception.
 */
package mm.purchasesdk.auth;

import android.util.Xml;

import java.io.StringWriter;
import java.util.Calendar;

import mm.purchasesdk.fingerprint.DeviceFingerprint;
import mm.purchasesdk.fingerprint.IdentifyApp;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.protocol.BaseRequest;

import org.xmlpull.v1.XmlSerializer;

/*
 * 负责设置认证请求报文数据
 */
public class AuthRequest extends BaseRequest {

	private final String TAG = AuthRequest.class.getSimpleName();

	/**
	 * Stays 0 until toXml fails.
	 */
	int errorCode;

	private String subsNumber = "1";
	private String nextCycle = "0";

	/**
	 * Joins appId, programId, appKey, timestamp and channelId with "&", signs the result with
	 * IdentifyApp, and turns the digest into uppercase hex. It then base64-encodes the ASCII bytes
	 * of that hex text. Returns null when signing fails.
	 */
	private String buildSignature(String timestamp) {
		StringBuilder builder = new StringBuilder(ActivityHolder.getAppId());
		builder.append("&").append(ActivityHolder.getProgramId()).append("&")
				.append(ActivityHolder.getAppKey()).append("&").append(timestamp)
				.append("&").append(ActivityHolder.getChannelId());

		String plainText = builder.toString();
		Logger.debug(TAG, "plain text: " + builder.toString());

		byte[] digestBytes = IdentifyApp.sign(plainText);
		if (digestBytes == null) {
			Logger.error(TAG, "create signature failed.");
			return null;
		}
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < digestBytes.length; i++) {
			// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. Padding values
			// under 16 keeps every byte at two digits: byte -1 becomes 255, giving "ff", and byte
			// 10 becomes "0a"; after upper-casing these are "FF" and "0A".
			int v = digestBytes[i];
			if (v < 0) {
				v += 256;
			}
			if (v < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(v));
		}
		String hexString = sb.toString().toUpperCase();

		String sign = IdentifyApp.base64encode(hexString.getBytes());

		return sign;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String xmlAll = null;
		try {

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted3AuthReq");
			serializer.startTag("", "MsgType");
			serializer.text("Trusted3AuthReq");
			serializer.endTag("", "MsgType");

			serializer.startTag("", "Version");
			serializer.text(ActivityHolder.getSdkVersion());
			serializer.endTag("", "Version");

			serializer.startTag("", "SessionID");
			serializer.text("0");
			serializer.endTag("", "SessionID");

			serializer.startTag("", "osid");
			serializer.text("1");
			serializer.endTag("", "osid");

			serializer.startTag("", "PayCode");
			serializer.text(ActivityHolder.getPayCode());
			serializer.endTag("", "PayCode");

			serializer.startTag("", "AppID");
			serializer.text(ActivityHolder.getAppId());
			serializer.endTag("", "AppID");

			serializer.startTag("", "ProgramId");
			serializer.text(ActivityHolder.getProgramId());
			serializer.endTag("", "ProgramId");

			serializer.startTag("", "IsNextCycle");
			serializer.text(this.nextCycle);
			serializer.endTag("", "IsNextCycle");

			serializer.startTag("", "Timestamp");
			// Seconds since the epoch; the same string goes into Timestamp, Signature and
			// StaticMark, so all three match.
			Long tsLong = Calendar.getInstance().getTimeInMillis() / 1000;
			String timestamp = tsLong.toString();
			serializer.text(timestamp);
			serializer.endTag("", "Timestamp");

			serializer.startTag("", "Signature");
			serializer.text(buildSignature(timestamp));
			serializer.endTag("", "Signature");

			serializer.startTag("", "SubsNumb");
			serializer.text(this.subsNumber);
			serializer.endTag("", "SubsNumb");

			serializer.startTag("", "TradeID");
			serializer.text(ActivityHolder.getTradeId());
			serializer.endTag("", "TradeID");

			serializer.startTag("", "StaticMark");
			String staticMark = DeviceFingerprint.createStaticMark(timestamp);
			// A nonzero DeviceFingerprint error aborts the request with a null result, and the
			// partly written XML is dropped.
			if (DeviceFingerprint.getErrorCode() != 0) {
				errorCode = 243;
				Logger.error(TAG, "create static mark failed." + "code="
						+ errorCode);
				return xmlAll;

			}
			Logger.debug(TAG, "Static Mark->" + staticMark);
			serializer.text(staticMark);
			serializer.endTag("", "StaticMark");

			serializer.startTag("", "programHash");
			serializer.text("");
			serializer.endTag("", "programHash");

			serializer.startTag("", "imsi");
			serializer.text(ActivityHolder.getImsi());
			serializer.endTag("", "imsi");

			serializer.startTag("", "imei");
			serializer.text(ActivityHolder.getImei());
			serializer.endTag("", "imei");

			serializer.startTag("", "ChannelID");
			serializer.text(ActivityHolder.getChannelId());
			serializer.endTag("", "ChannelID");

			serializer.startTag("", "sidSignature");// 数字签名

			serializer.text(getUserInfo().getUserSignature());
			serializer.endTag("", "sidSignature");
			serializer.endTag("", "Trusted3AuthReq");
			serializer.endDocument();

		} catch (Exception ex) {
			Logger.debugException(TAG, "create AuthRequest xml file failed!!", ex);
			errorCode = 117;
			return xmlAll;
		}

		xmlAll = writer.toString();
		return xmlAll;
	}

	/**
	 * True is sent as "1" and false as "0"; a null Boolean throws when it is unboxed.
	 */
	public void setNextCycle(Boolean authStatus) {

		if (authStatus)
			this.nextCycle = "1";
		else
			this.nextCycle = "0";

	}

	/**
	 * Stored as given and written to the SubsNumb element.
	 */
	public void setSubsNumber(String paramString) {

		this.subsNumber = paramString;

	}
}
