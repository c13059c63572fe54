/*
 * Holds the server's reply to an authorization request and exposes its values to AuthChecker.
 * parseResponse reads known tags into fields one pull event at a time. The PaycodeInfo block is
 * instead cut out of the raw XML text and parsed with DOM into a PayInfo carrying display items.
 * Small predicates derive decisions from the return code and the SMS switch.
 */
package mm.purchasesdk.auth;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mm.purchasesdk.billing.PayInfo;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.protocol.BaseResponse;
import mm.purchasesdk.ui.UiStyle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthResponse extends BaseResponse {
	/**
	 * Remains null unless a PaycodeInfo block was present and parsed without a parser error.
	 */
	private PayInfo payInfo = null;
	private String feeRemind;
	private String checkId;
	private String checkCode;
	private String payPassStatus;
	private String sessionId;
	private String multiSubs;
	private String orderId;
	private String randNum;
	private String dynamicQuestion;
	/**
	 * Defaults to "0", so SMS codes count as disabled unless the reply says otherwise.
	 */
	private String smsCodeSwitch = "0";
	private String respMd5 = "";
	private String statusCode = "";
	private String tradeId = "";
	private String promptMsg = "";
	private String promptUrl = "";
	private String validDate = "";

	/**
	 * Parses the cut-out PaycodeInfo fragment with DOM. For type and mobile, each matching element
	 * overwrites the previous value, so the last one wins. A type id that isn't an integer throws
	 * NumberFormatException.
	 */
	private PayInfo parsePayInfo(String payCodeItem) throws IOException,
			ParserConfigurationException, SAXException {
		PayInfo payInfo = new PayInfo();

		ByteArrayInputStream inputStream = new ByteArrayInputStream(
				payCodeItem.getBytes());
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		Document document = documentBuilder.parse(inputStream);

		Element element = document.getDocumentElement();
		// 获取type标签
		NodeList typeList = element.getElementsByTagName("type");

		for (int index = 0; index < typeList.getLength(); index++) {
			Element e = (Element) typeList.item(index);
			String id = e.getAttribute("id");
			payInfo.setResultCode(new Integer(id).intValue());
		}

		NodeList mobileList = element.getElementsByTagName("mobile");

		for (int index = 0; index < mobileList.getLength(); index++) {
			Element e = (Element) mobileList.item(index);
			String id = e.getAttribute("id");
			payInfo.setMessage(id);
		}

		NodeList itemList = element.getElementsByTagName("Item");

		for (int index = 0; index < itemList.getLength(); index++) {
			Element e = (Element) itemList.item(index);
			String id = e.getAttribute("id");
			String name = e.getAttribute("name");
			String value = e.getAttribute("value");

			// Each Item becomes a UiStyle titled "name:" and showing its value attribute, and it
			// is registered under its name.
			UiStyle ui = new UiStyle();
			ui.itemId = id;
			ui.title = (name + ":");
			ui.message = value;

			// The price, count and rent-time rows get the highlight color -39424; every other row
			// is black.
			if ((ui.itemId.equals("totalprice"))
					|| (ui.itemId.equals("itemcount"))
					|| (ui.itemId.equals("itemprice"))
					|| (ui.itemId.equals("renttime")))
				ui.textColor = -39424;

			else {
				ui.textColor = Color.BLACK;
			}

			payInfo.addMessage(name);
			payInfo.addView(name, ui);

		}

		return payInfo;
	}

	public String getValidDate() {
		return this.validDate;
	}

	public void setValidDate(String val) {
		this.validDate = val;
	}

	public PayInfo getPayInfo() {

		return this.payInfo;

	}

	public void setStatusCode(String status) {

		this.statusCode = status;
	}

	public String getPromptMsg() {
		return this.promptMsg;
	}

	public void setRespMd5(String r) {
		this.respMd5 = r;

	}

	public String getPromptUrl() {
		return this.promptUrl;
	}

	public void setPromptMsg(String msg) {
		this.promptMsg = msg;
	}

	public String getTradeId() {
		return this.tradeId;
	}

	public void setPromptUrl(String url) {
		this.promptUrl = url;
	}

	/**
	 * A null id is ignored, so tradeId keeps its "" default rather than becoming null.
	 */
	public void setTradeId(String tid) {
		if (tid != null) {
			this.tradeId = tid;
		}
	}

	public String getDynamicQuestion() {
		Logger.debug("AuthResponse", "Dynamic Question->" + this.dynamicQuestion);
		return this.dynamicQuestion;
	}

	/**
	 * Only return code "6" turns the prompt off. The return code must be set first, as AuthChecker
	 * ensures by checking it for null.
	 */
	public Boolean isPromptNeeded() {
		if (getReturnCode().equals("6")) {

			return false;

		} else {

			return true;
		}

	}

	public void setDynamicQuestion(String dq) {
		this.dynamicQuestion = dq;
	}

	/**
	 * True for return codes "2" and "6", the two codes for which AuthChecker builds a confirmation
	 * session.
	 */
	public Boolean needsDynamicCheck() {
		if ((getReturnCode().equals("2")) || getReturnCode().equals("6")) {

			return true;

		} else {
			return false;
		}
	}

	public void setRandNum(String rn) {
		this.randNum = rn;
	}

	/**
	 * Any value other than "0", even an empty string, enables SMS codes.
	 */
	public Boolean isSmsCodeEnabled() {

		if (getSmsCodeSwitch().equals("0")) {

			return false;

		} else {

			return true;
		}
	}

	public void setSessionId(String si) {
		this.sessionId = si;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public void setFeeRemind(String remind) {
		this.feeRemind = remind;
	}

	public String getCheckId() {
		return this.checkId;
	}

	public void setCheckId(String cid) {
		this.checkId = cid;
	}

	public String getCheckCode() {
		return this.checkCode;
	}

	public void setCheckCode(String code) {
		this.checkCode = code;
	}

	public String getPayPassStatus() {
		return this.payPassStatus;
	}

	public void setPayPassStatus(String status) {
		this.payPassStatus = status;
	}

	@Override
	public String getOrderId() {
		return this.orderId;
	}

	public void setMultiSubs(String s) {
		this.multiSubs = s;
	}

	/**
	 * Steps through pull events until the end of the document and always returns true; malformed
	 * XML surfaces as IOException or XmlPullParserException instead.
	 */
	@Override
	public boolean parseResponse(String xml) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
		parser.setInput(inputStream, "utf-8");

		for (int eventType = parser.getEventType(); eventType != 1; /* XmlPullParser.END_DOCUMENT */eventType = parser
				.next()) {
			switch (eventType) {

			case XmlPullParser.START_TAG:
				String elementName = parser.getName();
				if ("ReturnCode".equals(elementName))
					setReturnCode(parser.nextText());
				else if ("SessionID".equals(elementName))
					setSessionId(parser.nextText());
				else if ("FeeRemind".equals(elementName))
					setFeeRemind(parser.nextText());
				else if ("CheckID".equals(elementName))
					setCheckId(parser.nextText());
				else if ("CheckCode".equals(elementName))
					setCheckCode(parser.nextText());
				else if ("PayPassStatus".equals(elementName))
					setPayPassStatus(parser.nextText());
				else if ("SessionID".equals(elementName))
					setSessionId(parser.nextText());
				else if ("MultiSubs".equals(elementName))
					setMultiSubs(parser.nextText());
				else if ("OrderID".equals(elementName))
					setOrderId(parser.nextText());
				else if ("randNum".equals(elementName))
					setRandNum(parser.nextText());
				else if ("DynamicQuest".equals(elementName))
					setDynamicQuestion(parser.nextText());
				else if ("SmsCodeSwitch".equals(elementName))
					setSmsCodeSwitch(parser.nextText());
				else if ("OnderValidDate".equals(elementName))
					setValidDate(parser.nextText());
				else if ("TradeID".equals(elementName))
					setTradeId(parser.nextText());
				else if ("PaycodeInfo".equals(elementName)) {

					// Cuts from the PaycodeInfo start tag through the end of its closing tag; 14
					// is the length of "</PaycodeInfo>", so both tags are kept. The pull parser
					// isn't moved past this block, so the inner type, mobile and Item tags arrive
					// later as unmatched START_TAG events and are skipped.
					elementName = xml
							.substring(xml.indexOf("<PaycodeInfo>"), xml
									.indexOf("</PaycodeInfo>") + 14);
					// The raw fragment is also kept as the status code.
					setStatusCode(elementName);
					// A DOM configuration or syntax error is only printed and leaves payInfo null;
					// an IOException still propagates to the caller.
					try {
						this.payInfo = parsePayInfo(elementName);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException se) {
						se.printStackTrace();
					}

				} else if ("PromptMsg".equals(elementName))
					setPromptMsg(parser.nextText());
				else if ("PromptUrl".equals(elementName))
					setPromptUrl(parser.nextText());
				else {
					// For tags it doesn't know, continue jumps to the loop update, which advances
					// the parser to the next event.
					if (!"RespMd5".equals(elementName))
						continue;
					setRespMd5(parser.nextText());
				}

			}
		}

		return true;
	}

	public String getSmsCodeSwitch() {
		return this.smsCodeSwitch;
	}

	public void setSmsCodeSwitch(String smsCodeSwitch) {
		this.smsCodeSwitch = smsCodeSwitch;
	}

	@Override
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
