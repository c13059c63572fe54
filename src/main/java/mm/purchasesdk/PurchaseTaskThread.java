/*
 * Background HandlerThread that runs the billing steps. TaskRequestHandler calls these methods on
 * this thread, and each one reports by sending a message to resultHandler (a PurchaseHandler),
 * with what set to the step, arg1 to the status and obj to the callback. The usual order chains
 * init (0), then auth through order code 2, then PurchaseInternal.handleOrderResult. Status flows
 * through the static PurchaseCode, and the OrderSession is static and shared with
 * PurchaseInternal.
 */
package mm.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.auth.AuthChecker;
import mm.purchasesdk.net.NetworkRequester;
import mm.purchasesdk.billing.OrderRequester;
import mm.purchasesdk.billing.OrderSession;
import mm.purchasesdk.cert.OrderProcessor;
import mm.purchasesdk.query.SessionCleaner;
import mm.purchasesdk.startup.StartupChecker;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

/**
 * 计费逻辑执行线程
 * 通过消息队列的方式来控制计费逻辑的执行
 * PurchaseTaskThread
 */
public class PurchaseTaskThread extends HandlerThread {
	/**
	 * Created lazily by checkAuth or verifyPayment; it stays null until one of them runs.
	 */
	private static OrderSession authManager;
	/**
	 * Written by TaskRequestHandler on every message and read by PurchaseInternal on the UI side.
	 */
	static boolean taskBusy;
	/**
	 * Must be set through setResultHandler before any step runs, because every step calls
	 * obtainMessage on it.
	 */
	Handler resultHandler;
	Handler requestHandler;
	
	public PurchaseTaskThread(String name) {
		super(name);
	}

	/**初始化
	 */
	void initTask(PurchaseCallback callback) {
		
		Logger.debug("TaskThread", "init() called");	
		
		// Checks run in order and the first nonzero status is sent as the init result. Session
		// reset and the certificate check only happen when all checks pass.
		int envState = PurchaseInternal.checkEnvironment(ActivityHolder.getContext()); // 环境检查
		if (0 != envState) {
			sendStatusMessage(callback,envState);
			return;
		}
		int status = StartupChecker.check();
		if (0 != status) {
			sendStatusMessage(callback,status);
			return;
		}
		ActivityHolder.resetSession();
		status = OrderProcessor.checkCert(callback);

		// The startup value is recorded whatever the certificate status is; the status still goes
		// back as the init result.
		ActivityHolder.setStartupValue(StartupChecker.getResult().response.value);
		sendStatusMessage(callback,status);
	}

	/**
	 * 发送状态码返回
	 */
	private void sendStatusMessage(PurchaseCallback callback, int orderStatus) {
		Message msg = this.resultHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = orderStatus;
		msg.obj = callback;
		msg.sendToTarget();
	}

	/**
	 * 计费逻辑实现
	 */
	void handleOrderBundle(PurchaseCallback callback,Bundle requestBundle) {
		int orderStatus = OrderRequester.processOrder(authManager,requestBundle);
		PurchaseCode.setStatusCode(orderStatus);
		// A 104 from processOrder is reported as 102, with OrderId and LeftDay copied from the
		// request bundle into ActivityHolder, so handleOrderResult can put them in the result map.
		if (104 == orderStatus) {
			PurchaseCode.setStatusCode(102);
			Bundle data = new Bundle();
			String orderId = requestBundle.getString("OrderId");
			String daysLeft = requestBundle.getString("LeftDay");
			data.putString("OrderId",orderId);
			data.putString("LeftDay",daysLeft);
			ActivityHolder.setOrderId(orderId);
			ActivityHolder.setLeftDay(daysLeft);
			Message msg = this.resultHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = 102;
			msg.obj = callback;
			msg.setData(data);
			msg.sendToTarget();
		} else {
			Logger.error("TaskThread", " order fail ="+orderStatus);
			Message msg = this.resultHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = callback;
			msg.sendToTarget();
		}
	}

	/**
	 * 实现查询方法
	 */
	final void queryOrder(PurchaseCallback callback) {
	    // Non-blank order ID → status 101. Otherwise the last status kept in PurchaseCode is sent.
	    SessionCleaner.clean();
	    String orderId = ActivityHolder.getOrderId();
		if (null!=orderId&&orderId.trim().length()!=0) {
			PurchaseCode.setStatusCode(101);
			sendQueryMessage(callback, 101);		
		} else {
			sendQueryMessage(callback, PurchaseCode.getStatusCode());
		}
	}

	/**
	 * 发送查询信息
	 */
	private void sendQueryMessage(PurchaseCallback callback, int state) {
		Message msg = this.resultHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = state;
		msg.obj = callback;
		msg.sendToTarget();
	}

	public static OrderSession getAuthManager() {
		return authManager;
	}

	final void authenticate(PurchaseCallback callback) {
		checkAuth(callback);
	}

	final void requestStatus(PurchaseCallback callback) {
		int status = new NetworkRequester().request();
		PurchaseCode.setStatusCode(status);
		Message msg = this.resultHandler.obtainMessage();
		msg.what = 3;
		msg.arg1 = status;
		msg.obj = callback;
		msg.sendToTarget();
	}

	public static boolean isTaskBusy() {
		return taskBusy;
	}

	/**
	 * 检验计费信息
	 */
	final void verifyPayment(PurchaseCallback mCallback){
		if (null==authManager) {
			authManager=new OrderSession();
		}
		Boolean isAuthOk = AuthChecker.checkAuth(authManager);
		// Only an explicit false forces 240. A null result leaves the previous PurchaseCode status
		// in place.
		if (null != isAuthOk && !isAuthOk.booleanValue()) {
			PurchaseCode.setStatusCode(240);
		}
		Message msg = this.resultHandler.obtainMessage();
		msg.what = 4;
		msg.arg1 = PurchaseCode.getStatusCode();
		// No obj is attached. The handler's case 4 needs none.
		msg.sendToTarget();
	}

	/**
	 * Each of the three auth outcomes sends order code 2 to the result side: null keeps the
	 * current status, true sends it as is, and false first sets 240 so the payment dialog opens.
	 * The returned 104 is discarded by authenticate.
	 */
	private int checkAuth(PurchaseCallback callback) {
		if (authManager == null) {
			authManager = new OrderSession();
		}
		authManager.setCount(ActivityHolder.getSubsCount());
		Boolean isauthOk = AuthChecker.checkAuth(authManager);
		if (isauthOk == null) {
			int status = PurchaseCode.getStatusCode();
			Logger.error("TaskThread", "AuthManager checkAuth ret = null."+"code="+status);
			Message msg = this.resultHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = status;
			msg.obj = callback;
			msg.sendToTarget();
		} else if (isauthOk.booleanValue()) {
			Logger.debug("TaskThread", "AuthManager checkAuth ret = "+PurchaseCode.getStatusCode());
			Message msg = this.resultHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = callback;
			msg.sendToTarget();
		} else {
			PurchaseCode.setStatusCode(240);
			Message msg = this.resultHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = callback;
			msg.sendToTarget();
		}
		return 104;
	}

	public void createRequestHandler() {
		requestHandler = new TaskRequestHandler(this,getLooper());
	}
	
	public void setResultHandler(Handler handler) {
		this.resultHandler = handler;
	}
	
	/**
	 * getLooper of HandlerThread returns null before the thread starts, so call this after
	 * start().
	 */
	public Handler getRequestHandler() {
		if(requestHandler==null){
			createRequestHandler();
		}
		return requestHandler;
	}
}
