/*
 * Drives orders through the dialogs against the local BillingServer. The pay dialog is confirmed,
 * filled and paid, then the result dialog is read and closed. The listener then gets 403 for an
 * unpaid order, 102 and later 104 for a paid paycode, 121 for a reply with a wrong RespMd5, and
 * 401 when the pay dialog is backed out of. One test also checks that a second request started
 * during an order gets no callback at all.
 */
package mm.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import mm.purchasesdk.server.BillingServer;
import mm.purchasesdk.ui.PayDialog;
import mm.purchasesdk.ui.ResourceUtil;
import mm.purchasesdk.ui.ResultDialog;

import org.junit.Test;

public class OrderTest extends SdkTestBase {

	/** Confirms the pay dialog, types a code and a password and pays. */
	static ResultDialog pay() throws Exception {
		PayDialog pay = shown(PayDialog.class);
		View root = pay.getWindow().getDecorView();
		// The confirm text opens the input step, and the pay text must be showing before the
		// fields are filled.
		findText(root, "确 认").performClick();
		assertTrue(findText(root, "确认支付").isShown());
		((EditText) root.findViewById(1)).setText("1234");
		((EditText) root.findViewById(0)).setText("123456");
		findText(root, "确认支付").performClick();
		// Paying swaps the pay dialog for a ResultDialog, which shown waits for.
		return shown(ResultDialog.class);
	}

	@Test
	public void unpaidOrderFails403WithRetry() throws Exception {
		// setUpDevice left the server unpaid, so subscribe answers ReturnCode 1 and the result
		// dialog shows the failure text with the 403 reason.
		Purchase.getInstance().order(activity, "30000000000101", 1, listener);
		View root = shown(PayDialog.class).getWindow().getDecorView();
		assertNotNull(findText(root, "商品名称:"));
		assertNotNull(findText(root, "30000000000101"));
		ResultDialog result = pay();
		View resultRoot = result.getWindow().getDecorView();
		assertNotNull(findText(resultRoot, "支 付 失 败"));
		assertNotNull(findText(resultRoot, PurchaseCode.getReason(403)));

		// Retry brings the pay dialog back. Paying again fails again, and backing out of that
		// result ends the order with billing 403 and an empty, non-null info map.
		findText(resultRoot, "重 新 购 买").performClick();
		clickBack(pay());
		waitUntil(() -> listener.has("billing 403"));
		assertEquals(new HashMap(), listener.info);
	}

	@Test
	public void paidOrderSucceeds102ThenTheSameOrderSucceeds104AtOnce() throws Exception {
		// With paid set, subscribe records the app id, paycode and IMSI as bought and answers an
		// order id, 30 valid days and a licence, seen here as Paycode, LeftDay 30 and OrderId.
		BillingServer.setPaid(true);
		Purchase.getInstance().order(activity, "30000000000102", 1, listener);
		View resultRoot = pay().getWindow().getDecorView();
		assertNotNull(findText(resultRoot, "支 付 成 功"));
		findText(resultRoot, "确 定").performClick();
		waitUntil(() -> listener.has("billing 102"));
		assertEquals("30000000000102", listener.info.get("Paycode"));
		assertEquals("30", listener.info.get("LeftDay"));
		String orderId = (String) listener.info.get("OrderId");
		assertNotNull(orderId);

		// The second order of the same paycode opens no pay dialog. The result dialog shows
		// success at once, and the listener gets 104 with the first order's OrderId.
		Recorder again = new Recorder();
		Purchase.getInstance().order(activity, "30000000000102", 1, again);
		View againRoot = shown(ResultDialog.class).getWindow().getDecorView();
		assertNotNull(findText(againRoot, "支 付 成 功"));
		findText(againRoot, "确 定").performClick();
		waitUntil(() -> again.has("billing 104"));
		assertEquals(orderId, again.info.get("OrderId"));
	}

	@Test
	public void replyWithWrongRespMd5Fails121() throws Exception {
		BillingServer.setPaid(true);
		// The server sends the reversed hex digest as RespMd5, so the digest check fails and the
		// SDK shows and reports 121.
		BillingServer.setBadMd5(true);
		Purchase.getInstance().order(activity, "30000000000103", 1, listener);
		View resultRoot = pay().getWindow().getDecorView();
		assertNotNull(findText(resultRoot, PurchaseCode.getReason(121)));
		findText(resultRoot, "确 定").performClick();
		waitUntil(() -> listener.has("billing 121"));
	}

	@Test
	public void backCancels401AndOneRequestRunsAtATime() throws Exception {
		Recorder refused = new Recorder();
		Recorder chained = new Recorder();
		// This listener starts a query from inside its billing callback, which works once the
		// order has finished.
		Recorder first = new Recorder() {
			@Override
			public void onBillingFinish(int code, HashMap info) {
				super.onBillingFinish(code, info);
				Purchase.getInstance().query(activity, "30000000000104", chained);
			}
		};
		Purchase.getInstance().order(activity, "30000000000104", 1, first);
		// Issued while the order is still open; the asserts below show this query never calls
		// back.
		Purchase.getInstance().query(activity, "30000000000104", refused);
		// Backing out of the pay dialog ends the order with 401 and null info, after which the
		// chained query gets 240.
		clickBack(shown(PayDialog.class));
		waitUntil(() -> chained.has("query 240"));
		assertEquals(Arrays.asList("billing 401"), first.events);
		assertNull(first.info);
		assertTrue(refused.events.isEmpty());
	}

	/** Real graphics refuse a nine-patch without its chunk; such an info box asset still shows. */
	@Test
	public void resultShowsWithAnInfoBoxAssetWithoutNinePatchChunk() throws Exception {
		Purchase.getInstance().order(activity, "30000000000105", 1, listener);
		shown(PayDialog.class);
		// Reads the private static bitmapCache through reflection. A plain 40x40 bitmap is put
		// under the infobg asset key, so the result dialog gets an image with no nine-patch chunk.
		Field cache = ResourceUtil.class.getDeclaredField("bitmapCache");
		cache.setAccessible(true);
		((HashMap) cache.get(null)).put("mmiap/image/vertical/infobg.9.png",
				Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		View resultRoot = pay().getWindow().getDecorView();
		assertNotNull(findText(resultRoot, "支 付 失 败"));
		findText(resultRoot, "重 新 购 买").performClick();
		// Retry, then back on the new pay dialog, ends the order with 401.
		clickBack(shown(PayDialog.class));
		waitUntil(() -> listener.has("billing 401"));
	}
}
