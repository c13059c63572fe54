/*
 * Mutable holder for one purchase: item count, order id, title and description, captcha image,
 * entered check code and pay password, and the PayInfo to show. Callers fill it through setters
 * and read it back while the purchase runs.
 */
package mm.purchasesdk.billing;

import android.graphics.Bitmap;

public class OrderSession {

	private boolean cancelled = false;

	/**
	 * Defaults to a single item. isMultiSubs derives from this value.
	 */
	private int count = 1;
	private String orderId;
	/**
	 * Boxed Booleans are returned as they are, so a null passed to a setter comes back as null.
	 */
	private Boolean debugMode = false;

	private Boolean autoRenew = true;

	private String title;
	private String desc;
	private Bitmap captcha;
	/**
	 * Defaults to an empty string rather than null, as does payPassword.
	 */
	private String checkCode="";
	private String payPassword = "";
	private String serialNo;
	private String statusText = "";
	private Boolean needConfirm = false;
	/**
	 * Defaults to true, unlike the other flags.
	 */
	private boolean needPassword = true;
	/**
	 * Public and read or written directly, with no accessor.
	 */
	public boolean enabled = false;
	private boolean checked;
	private PayInfo info;
	private String channelId = "";
	private String deviceId = "";

	public OrderSession() {
		super();
	}

	public PayInfo getInfo() {
		return info;
	}
	
	public void setCount(int count) {
		this.count = count;
	}



	public void setCaptcha(Bitmap captcha) {
		this.captcha = captcha;
	}

	public void setNeedConfirm(Boolean needConfirm) {
		this.needConfirm = needConfirm;
	}

	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}


	public void setInfo(PayInfo info) {
		this.info = info;
	}

	public void setNeedPassword(boolean needPassword) {
		this.needPassword = needPassword;
	}

	public String getPayPassword() {
		return payPassword;
	}

	public void setAutoRenew(Boolean autoRenew) {
		this.autoRenew = autoRenew;
	}


	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}



	public String getCheckCode() {
		return checkCode;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Bitmap getCaptcha() {
		return captcha;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public int getCount() {
		return count;
	}

	public Boolean isAutoRenew() {
		return autoRenew;
	}

	public boolean needPassword() {
		return needPassword;
	}

	/**
	 * Reports the needConfirm flag set through setNeedConfirm. There is no separate needInput
	 * field.
	 */
	public Boolean needInput() {
		return needConfirm;
	}

	/**
	 * Derived from count rather than stored: a count of 2 gives true, and the default of 1 gives
	 * false.
	 */
	public boolean isMultiSubs() {
		return count > 1;
	}

	public String getDesc() {
		return desc;
	}

}
