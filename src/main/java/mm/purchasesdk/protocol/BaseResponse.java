/*
 * Base of reply messages, holding the return code and order id that subclasses fill in
 * parseResponse.
 */
package mm.purchasesdk.protocol;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 响应报文基类
 */
public abstract class BaseResponse {
	private String returnCode;
	private String orderId;

	public abstract boolean parseResponse(String xml) throws IOException,
			XmlPullParserException;

	/**
	 * ServerAuthStep treats only the string 0 as success.
	 */
	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
