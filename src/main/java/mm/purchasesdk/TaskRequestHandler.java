/*
 * Dispatches request messages on the task thread's looper to PurchaseTaskThread. Code 0 is init, 1
 * is query, 2 is order, 3 is a status request and 4 is a payment check.
 */
package mm.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.purchasesdk.util.Logger;

class TaskRequestHandler extends Handler {
	final PurchaseTaskThread taskThread;
	TaskRequestHandler(PurchaseTaskThread thread,Looper looper) {
		super(looper);
		taskThread = thread;
	}
	@Override
	public void handleMessage(Message msg) {
		
		PurchaseCallback callback = (PurchaseCallback)msg.obj;
		
		Logger.debug("TaskThread", "ReqHandler Handler id:"+Thread.currentThread().getId());
		Logger.debug("TaskThread", "ReqHandler Handler name:"+Thread.currentThread().getName());
		
		// Cleared on every message and set again only before handleOrderBundle. isTaskBusy is
		// therefore true only from an order-data message until the next message arrives.
		PurchaseTaskThread.taskBusy = false;
		switch (msg.what) {
		case 2:
			// 计费请求：arg1 为 0 时先鉴权，否则处理订单数据
			int result = msg.arg1;
			Bundle data = msg.getData();
			// A 0 here comes from dispatchInitResult and starts the auth check. A nonzero value
			// means the message data already holds order details to process.
			if (result==0) {
				taskThread.authenticate(callback);
				break;
			}
			PurchaseTaskThread.taskBusy = true;
			taskThread.handleOrderBundle(callback,data);			
			break;
		case 1:
			taskThread.queryOrder(callback);
			break;
		case 0:
			taskThread.initTask(callback);
			break;
		case 3:
			taskThread.requestStatus(callback);
			break;
		case 4:
			taskThread.verifyPayment(callback);
			break;
		}
		super.handleMessage(msg);
	}
	
}
