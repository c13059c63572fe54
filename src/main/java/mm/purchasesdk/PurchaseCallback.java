/*
 * Relays purchase outcomes to the app's OnPurchaseListener. Init and query results are logged, the
 * request hold in ActivityHolder is released, and the result is passed straight on. Billing
 * results go to DialogManager first through dispatchToUi. The status code and data stored by
 * setStatusCode and setBillingData reach the listener later, in notifyBillingFinish, so those
 * setters must run before it.
 */
package mm.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.ui.DialogManager;

/**
 * 计费回调
 * PurchaseCallback
 *
 */
public class PurchaseCallback {
	private OnPurchaseListener listener;
	private Handler reqHandler;
	private Handler payHandler;
	/**
	 * Both stay at their defaults, 0 and null, if the setters are never called, and that is what
	 * notifyBillingFinish then reports.
	 */
	private int statusCode=0;
	private HashMap billingData = null;
	public PurchaseCallback(OnPurchaseListener listener,Handler reqHandler,Handler payHandler) {
		this.listener=listener;
		this.reqHandler = reqHandler;
		this.payHandler = payHandler;
	}
	
	public void notifyBeforeApply() {
		listener.onBeforeApply();
	}

	public void notifyQueryFinish(int code,HashMap billingData) {
		Logger.error("onQueryFinish", "code="+code+"."+PurchaseCode.getReason(code));
		ActivityHolder.releaseRequest();
		listener.onQueryFinish(code, billingData);
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setBillingData(HashMap billingData) {
		this.billingData = billingData;
	}

	public void notifyAfterApply() {
		listener.onAfterApply();		
	}

	public void notifyInitFinish(int code) {
		Logger.error("onInitFinish", "code="+code+"."+PurchaseCode.getReason(code));
		ActivityHolder.releaseRequest();
		listener.onInitFinish(code);
	}

	/**
	 * Passes this callback and both handlers to the dialog so it can send further requests and
	 * later finish billing through this object.
	 */
	public void dispatchToUi(int orderStatus,HashMap orderInfo) {
		DialogManager.getInstance().showResult(orderStatus,this,reqHandler,payHandler,orderInfo);
	}

	/**
	 * Closes every dialog before releasing the request, so the listener runs with no SDK window
	 * left open.
	 */
	public void notifyBillingFinish() {
		Logger.error("onBillingfinish", "code="+statusCode+"."+PurchaseCode.getReason(statusCode));
		DialogManager.getInstance().dismissAll();
		ActivityHolder.releaseRequest();
		listener.onBillingFinish(statusCode, billingData);
	}

	
	
}
