/*
 * Public entry to the SDK as a singleton. Its constructor links a task thread's request handler to
 * a main-looper handler that receives the thread's results. init, query and order all go through
 * request, which takes the global request hold, stores the request in ActivityHolder and sizes the
 * keypad. If PurchaseInternal.initialize returns 0, it queues the work on the task thread.
 * Otherwise it sends the failure code straight to the main-looper handler, so the listener hears
 * about it either way.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import mm.purchasesdk.ui.DialogManager;
import mm.purchasesdk.ui.ResourceUtil;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

/**
 * 计费入口
 * Purchase
 */
public class Purchase {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static Purchase instance;

	/**
	 * The task thread's request handler; payHandler runs on the main looper and receives the
	 * thread's results.
	 */
	Handler reqHandler;
	PurchaseHandler payHandler;

	private Purchase() {
		payHandler = new PurchaseHandler(this, Looper.getMainLooper());
		PurchaseTaskThread taskThread = new PurchaseTaskThread("PurchaseTaskThread");
		// The result handler is attached before the thread starts.
		taskThread.setResultHandler(payHandler);
		taskThread.start();
		reqHandler = taskThread.getRequestHandler();
		// Runs once per process, since the constructor only runs on the first getInstance.
		ResourceUtil.registerPreloadImages();
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		ActivityHolder.setAppCredentials(appId, appKey);
	}

	public void init(Context context, OnPurchaseListener listener) {
		request(context, 0, null, 1, listener);
	}

	public void query(Context context, String paycode, OnPurchaseListener listener) {
		request(context, 1, paycode, 1, listener);
	}

	public void order(Context context, String paycode, int count, OnPurchaseListener listener) {
		request(context, 2, paycode, count, listener);
	}

	private void request(Context context, int type, String paycode, int count,
			OnPurchaseListener listener) {
		// The hold is released by PurchaseCallback when the listener is told the result.
		if (!ActivityHolder.holdRequest()) {
			// A refused request gets no listener callback at all; the caller only sees this log
			// line.
			Logger.warn("Purchase", "a request is running, this one is refused");
			return;
		}
		ActivityHolder.setActivity(context);
		ActivityHolder.requestType = type;
		ActivityHolder.setPayCode(paycode);
		ActivityHolder.setSubsCount(count);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		ResourceUtil.screenWidth = metrics.widthPixels;
		// The keypad takes a quarter of the screen height; for example, 1920 px gives 480.
		ResourceUtil.keypadHeight = metrics.heightPixels / 4;

		PurchaseCallback callback = new PurchaseCallback(listener, reqHandler, payHandler);
		// Only orders show the loading dialog; init and query have no UI here.
		if (type == 2) {
			DialogManager.getInstance().showLoading();
		}
		// Message what is 0 on both paths, with the callback as the object.
		int code = PurchaseInternal.initialize(context);
		if (code == 0) {
			reqHandler.obtainMessage(0, callback).sendToTarget();
		} else {
			// On failure the code travels in arg1; for example, a nonzero initialize result
			// reaches the listener without touching the network.
			payHandler.obtainMessage(0, code, 0, callback).sendToTarget();
		}
	}
}
