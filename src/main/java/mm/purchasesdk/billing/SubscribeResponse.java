/*
 * Reads the server's XML reply with a pull parser and keeps the text of the tags it knows, such as
 * the return code, order id, trade id and valid date. Unknown tags are skipped. A repeated tag
 * overwrites the earlier value. OrderRequester then reads the return code, order id and valid date
 * from the filled object.
 */
package mm.purchasesdk.billing;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import mm.purchasesdk.protocol.BaseResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SubscribeResponse extends BaseResponse {
	private final String TAG = SubscribeResponse.class.getSimpleName();
	private String tradeId;
	private String randNum;
	private String checkId;
	private String checkCode;
	private String respMd5;
	/**
	 * Filled from the OnderValidDate tag. OrderRequester passes it back as LeftDay.
	 */
	private String validDate;

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public SubscribeResponse() {
		super();
	}

	public void setRespMd5(String respMd5) {
		this.respMd5 = respMd5;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public void setRandNum(String randNum) {
		this.randNum = randNum;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}


	/**
	 * Walks events until END_DOCUMENT and acts only on start tags whose names match exactly.
	 */
	@Override
	public boolean parseResponse(String xml) throws IOException,
			XmlPullParserException {
		// Null or empty input returns false and leaves every field unchanged.
		if (xml == null || xml.length() <= 0) {
			return false;
		}
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("ReturnCode".equals(name)) {
					// nextText reads the element's text and moves to its end tag, so the following
					// next call continues after it.
					setReturnCode(parser.nextText());
				} else if ("CheckID".equals(name)) {
					setCheckId(parser.nextText());
				} else if ("CheckCode".equals(name)) {
					setCheckCode(parser.nextText());
				} else if ("OrderID".equals(name)) {
					// Stored through the base class setter, which is where OrderRequester's
					// getOrderId reads it.
					setOrderId(parser.nextText());
				} else if ("randNum".equals(name)) {
					setRandNum(parser.nextText());
				} else if ("TradeID".equals(name)) {
					setTradeId(parser.nextText());
				} else if ("RespMd5".equals(name)) {
					setRespMd5(parser.nextText());
				} else if ("OnderValidDate".equals(name)) {
					setValidDate(parser.nextText());
				}
				break;

			default:
				break;
			}
			eventType = parser.next();
		}
		// Returns true even when no known tag was found. OrderRequester then sees a null return
		// code and returns 0.
		return true;
	}
}
