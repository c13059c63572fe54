/*
 * Runs purchase authorization by trying a local step and then a server step against one shared
 * request and response, and reports the outcome as a three-state Boolean. True means a step
 * authorized the purchase, and the order, trade and validity values are then stored in
 * ActivityHolder's static state. False means the server asked for an interactive confirmation, and
 * the captcha and payment details are copied into the OrderSession. Null means failure. The same
 * class parses authorization XML into AuthInfo for license verification, and passes any dynamic
 * question in the response to DeviceFingerprint.
 */
package mm.purchasesdk.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.authstep.AuthStep;
import mm.purchasesdk.authstep.LocalAuthStep;
import mm.purchasesdk.authstep.ServerAuthStep;
import mm.purchasesdk.billing.OrderSession;
import mm.purchasesdk.billing.PayInfo;
import mm.purchasesdk.fingerprint.DeviceFingerprint;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.startup.StartupChecker;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthChecker {
	private static final String TAG = AuthChecker.class.getSimpleName();

	/**
	 * Steps run in list order, so the local check is tried before the server is contacted. Both
	 * steps fill the same response object, so every branch below reads whatever the most recent
	 * step wrote. The caller gets true when a step authorizes, false when the session has been
	 * filled for user confirmation, and null when no step succeeds or the reply can't be used.
	 */
	public static Boolean checkAuth(OrderSession session) {
		ArrayList<AuthStep> authSteps = new ArrayList<AuthStep>();
		authSteps.add(new LocalAuthStep());
		
		authSteps.add(new ServerAuthStep());

		Boolean paycodeNoChange = false;

		AuthRequest request = new AuthRequest();
		AuthResponse response = new AuthResponse();

		request.setSubsNumber(new StringBuilder().append(ActivityHolder.getSubsCount())
				.toString());
		request.setSubsNumber(ActivityHolder.getSubsNumber());
		
		// A failing step is logged and the next step is tried
		for (AuthStep step : authSteps) {
			try {
				// A true result means authorized; the response ids are kept in static
				// ActivityHolder fields so later purchase steps can read them.
				if (step.check(request, response)) {
					ActivityHolder.setOrderId(response.getOrderId());
					ActivityHolder.setTradeId(response.getTradeId());
					ActivityHolder.setValidDate(response.getValidDate());
					// paycodeStatue is fixed at 1, so this branch always returns true.
					short paycodeStatue = 1;
					return (paycodeStatue == 1) ? true : false;

				} else {
					// A null return code means this step produced no reply to act on, so the loop
					// moves on to the next step instead of failing.
					if (response.getReturnCode() == null)
						continue;

					// Only return codes "2" and "6" lead to the confirmation path; any other
					// non-null code ends the check with null.
					if (!response.needsDynamicCheck())
						return null;

					handleDynamicQuestion(response);

					// isPromptNeeded is false only for code "6", so auto-renew ends up true for
					// code "2" and false for code "6".
					Boolean needRenew = response.isPromptNeeded();
					byte[] checkCodeBytes = response.getCheckCode().getBytes();
					byte[] temp;
					try {
						// The check code is base64 image data; it is decoded into the captcha
						// bitmap, and a decode failure ends the check with null.
						temp = DeviceFingerprint.base64Decode(new String(checkCodeBytes));
					} catch (Exception e) {
						Logger.error(TAG, "base 64 decrypt license file failure"+e.toString());
						return null;
					}
					Bitmap captcha = BitmapFactory.decodeByteArray(temp, 0, temp.length);
					session.setCaptcha(captcha);
					session.setSerialNo(response.getCheckId());
					session.setOrderId(response.getSessionId());
					session.setChecked(response.getPayPassStatus().equals("1"));
					session.setNeedConfirm(response.isSmsCodeEnabled());
					session.setTitle(ActivityHolder.getPayCode());
					session.setDesc(StartupChecker.getInstance().config.description);
					session.setAutoRenew(needRenew);
					session.setNeedPassword(ActivityHolder.getNeedPassword());

					PayInfo payInfo = response.getPayInfo();
					// payInfo stays null when the reply had no PaycodeInfo block or that block
					// failed to parse; status 273 is recorded and null returned.
					if (payInfo == null) {
						PurchaseCode.setStatusCode(273);
						return null;
					}
					session.setInfo(payInfo);

					session.setPayPassword(response.getPromptMsg());
					session.setCheckCode(response.getPromptUrl());

					// False tells the caller the session now holds everything needed to show the
					// confirmation screen.
					paycodeNoChange = false;
					return paycodeNoChange;
				}
			} catch (PurchaseException ex) {
				// A PurchaseException from a step records status 115 and the loop goes on; if the
				// last step fails this way, the method falls through to return null.
				PurchaseCode.setStatusCode(115);
				Logger.error(TAG, "checkAuth failure " + ex.toString());
			}
		}

		return null;
	}

	/**
	 * Walks the pull events and creates AuthInfo when it reaches the MM_User_Authorization tag,
	 * then fills fields from the child tags that follow. A child tag seen before that root tag
	 * would dereference a null authInfo. The two time tags use the pattern yyyyMMddHHmmss in the
	 * default time zone and are stored as epoch milliseconds.
	 */
	public static AuthInfo parseAuthorization(XmlPullParser parser)
			throws IOException, ParseException, XmlPullParserException {
		AuthInfo authInfo = null;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String elementName = parser.getName();
				if ("MM_User_Authorization".equals(elementName)) {
					authInfo = new AuthInfo();
				} else if ("IMEI".equals(elementName)) {
					authInfo.imei = parser.nextText();
				} else if ("IMSI".equals(elementName)) {
					authInfo.imsi = parser.nextText();
				} else if ("mobile_phone".equals(elementName)) {
					authInfo.mobilePhone = parser.nextText();
				} else if ("APPUID".equals(elementName)) {
					authInfo.appId = parser.nextText();
				} else if ("cotnentID".equals(elementName)) {
					authInfo.contentId = parser.nextText();
				} else if ("PayCode".equals(elementName)) {
					authInfo.payCode = parser.nextText();
				} else if ("order_time".equals(elementName)) {
					authInfo.orderTime = parser.nextText();
				} else if ("notBeforetime".equals(elementName)) {
					authInfo.notBeforeTime = new SimpleDateFormat(
							"yyyyMMddHHmmss").parse(parser.nextText())
							.getTime();
					Logger.debug("AUTH_XML", "before: " + authInfo.notBeforeTime);
				} else if ("notAftertime".equals(elementName)) {
					authInfo.notAfterTime = new SimpleDateFormat(
							"yyyyMMddHHmmss").parse(parser.nextText())
							.getTime();
					Logger.debug("AUTH_XML", "after: " + authInfo.notAfterTime);
				} else if ("digestAlg".equals(elementName)) {
					authInfo.digestAlg = parser.nextText();
				} else if ("digest".equals(elementName)) {
					authInfo.digest = parser.nextText();
				} else if ("timestamp".equals(elementName)) {
					authInfo.timestamp = parser.nextText();
				} else if ("SignatureValue".equals(elementName)) {
					authInfo.signatureValue = parser.nextText();
				}

				break;
			case XmlPullParser.TEXT:
			case XmlPullParser.END_TAG:
			case XmlPullParser.END_DOCUMENT:
			default:
				// Do nothing
				break;
			}
		}

		// Returns null when no root tag was found or when the root had no APPUID child; otherwise
		// it returns the filled AuthInfo.
		return authInfo == null || authInfo.appId != null ? authInfo : null;
	}

	/**
	 * Wraps the raw bytes in a pull parser using the caller's encoding, which LicenseVerifier
	 * passes as utf-8.
	 */
	public static AuthInfo parseAuthBytes(byte[] bytes, String encoding)
			throws IOException, ParseException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		parser.setInput(inputStream, encoding);
		return parseAuthorization(parser);
	}

	/**
	 * A null or empty question turns the DeviceFingerprint dynamic-question flag off; otherwise
	 * the flag is turned on and the question is stored with the session id.
	 */
	private static void handleDynamicQuestion(
			AuthResponse r) {
		String dyQuestion = r.getDynamicQuestion();

		Logger.debug(TAG, "dyQuestion-->" + dyQuestion);
		if (dyQuestion == null || dyQuestion.equals("")) {
			DeviceFingerprint.dynamicQuestionEnabled = false;

		} else {
			DeviceFingerprint.dynamicQuestionEnabled = true;
			DeviceFingerprint.setDynamicQuestion(dyQuestion, r.getSessionId());
		}
	}
}
