/*
 * Callbacks a host app implements: two around applying, and a result code for init, query and
 * billing.
 */
package mm.purchasesdk;

import java.util.HashMap;

/**
 * 计费结果监听，由调用方实现
 * OnPurchaseListener
 */
public interface OnPurchaseListener {

	void onBeforeApply();

	void onAfterApply();

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap info);

	void onBillingFinish(int code, HashMap info);
}
