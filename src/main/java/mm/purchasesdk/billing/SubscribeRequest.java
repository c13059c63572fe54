/*
 * Builds the XML body of a subscribe request. OrderRequester sets the fields from its bundle, and
 * toXml writes them out along with device values from ActivityHolder and the signature from the
 * base class's user info. The pay password is never written as it is: it is encrypted with the
 * session id as the second argument. An error while writing leaves errorCode set and gives null
 * instead of XML.
 */
package mm.purchasesdk.billing;

import android.util.Xml;

import java.io.StringWriter;

import mm.purchasesdk.fingerprint.IdentifyApp;
import mm.purchasesdk.protocol.BaseRequest;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

import org.xmlpull.v1.XmlSerializer;

public class SubscribeRequest extends BaseRequest {

	private final String TAG = SubscribeRequest.class.getSimpleName();
	private String dynamicMark;
	private String sessionId;
	private String checkId;
	private String checkAnswer;
	private String payPwd;
	/**
	 * Defaults to a single space when no bundle overrides it.
	 */
	private String separator = " ";
	private boolean needPasswd = false;
	private boolean needInput = false;
	private boolean multiSubs = false;
	/**
	 * Sent as the SubsNumb element. It defaults to 1.
	 */
	private int orderCount = 1;
	private String reserved = "0";

	/**
	 * Set to 117 when toXml fails. It is zero otherwise.
	 */
	private int errorCode;

	public SubscribeRequest() {
		super();
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public void setMultiSubs(boolean multiSubs) {
		this.multiSubs = multiSubs;
	}

	/**
	 * Writes elements in a fixed order under the Trusted3SubscribeReq root. Any exception during
	 * serialization is logged and makes this return null.
	 */
	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			serializer.setOutput(sw);
			// Declares UTF-8 and standalone="yes" in the XML header.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted3SubscribeReq");
			serializer.startTag("", "MsgType");
			serializer.text("Trusted3SubscribeReq");
			serializer.endTag("", "MsgType");
			serializer.startTag("", "Version");
			serializer.text(ActivityHolder.getSdkVersion());
			serializer.endTag("", "Version");
			serializer.startTag("", "SessionID");
			serializer.text(sessionId);
			serializer.endTag("", "SessionID");
			serializer.startTag("", "CheckID");
			serializer.text(checkId);
			serializer.endTag("", "CheckID");
			serializer.startTag("", "CheckAnswer");
			serializer.text(checkAnswer);
			serializer.endTag("", "CheckAnswer");
			serializer.startTag("", "PayPwd");
			// The session id serves as the second argument to the encryption, so setSessionId must
			// be called before toXml.
			serializer
					.text(IdentifyApp.encryptPassword(payPwd, sessionId));
			serializer.endTag("", "PayPwd");
			serializer.startTag("", "SubsNumb");
			serializer.text(String.valueOf(orderCount));
			serializer.endTag("", "SubsNumb");
			serializer.startTag("", "DynamicMark");
			serializer.text(dynamicMark);
			serializer.endTag("", "DynamicMark");
			serializer.startTag("", "programHash");
			// The programHash element is always sent, with empty text.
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
			serializer.startTag("", "sidSignature");
			// Uses the user signature from the base request's user info as the sidSignature
			// element.
			serializer.text(getUserInfo().getUserSignature());
			serializer.endTag("", "sidSignature");
			serializer.endTag("", "Trusted3SubscribeReq");
			serializer.endDocument();
		} catch (Exception e) {
			Logger.debug(TAG, "create BillingRequest xml file failed!!", e);
			errorCode = 117;
			return null;
		}
		return sw.toString();
	}

	public void setDynamicMark(String dynamicMark) {
		this.dynamicMark = dynamicMark;
	}

	public void setNeedPasswd(boolean needPasswd) {
		this.needPasswd = needPasswd;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setNeedInput(boolean needInput) {
		this.needInput = needInput;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public void setCheckAnswer(String checkAnswer) {
		this.checkAnswer = checkAnswer;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}

}
