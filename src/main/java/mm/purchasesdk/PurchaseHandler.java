/*
 * Handles result messages on the looper it is given. msg.what selects the step, arg1 carries the
 * status code and obj carries the PurchaseCallback. Init, query and order results go to
 * PurchaseInternal. Code 4 refreshes the payment dialog and code 5 ends billing through the
 * callback.
 */
package mm.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息响应Handler
 * PurchaseHandler
 * 
 */
class PurchaseHandler extends Handler {
	
	final Purchase purchase;
	
	PurchaseHandler(Purchase p,Looper looper) {
		super(looper);
		purchase = p;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int result = msg.arg1;
		// May be null: verifyPayment sends what 4 without an obj, and case 4 never reads it.
		PurchaseCallback callback = (PurchaseCallback)msg.obj;
		
		switch (msg.what) {
		case 0:
			//处理初始化回调
			PurchaseInternal.dispatchInitResult(purchase.reqHandler, callback, result);
			break;
		case 1:
			//处理查询回调
			PurchaseInternal.notifyQueryResult(callback, result);
			break;
		case 2:
			//处理计费请求结果回调
			PurchaseInternal.handleOrderResult(purchase.reqHandler, purchase.payHandler, callback, result);
			break;
		case 4:
			//更新支付窗口的鉴权信息显示
			PurchaseInternal.updateAuthUi();
			break;
		case 5:
			//通知开发者计费完成
			callback.notifyBillingFinish();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
