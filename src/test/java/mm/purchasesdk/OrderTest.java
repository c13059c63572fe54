package mm.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import mm.purchasesdk.ui.PayDialog;
import mm.purchasesdk.ui.ResultDialog;
import mm.purchasesdk.ui.WaitDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends SdkTestBase {

	@Test
	public void unpaidOrderFails403AndRetryShowsThePayDialogAgain() throws Exception {
		Purchase.getInstance().order(activity, "30000000000101", 1, listener);
		System.out.println("latest " + ShadowDialog.getLatestDialog());
		PayDialog pay = shown(PayDialog.class);
		View root = pay.getWindow().getDecorView();
		assertNotNull(findText(root, "商品名称:"));
		assertNotNull(findText(root, "30000000000101"));
		findText(root, "确 认").performClick();
		waitUntil(() -> findText(root, "确认支付").isShown());
		EditText code = (EditText) root.findViewById(1);
		EditText password = (EditText) root.findViewById(0);
		code.setText("1234");
		password.setText("123456");
		findText(root, "确认支付").performClick();
		ResultDialog result = shown(ResultDialog.class);
		View resultRoot = result.getWindow().getDecorView();
		assertNotNull(findText(resultRoot, "支 付 失 败"));
		assertNotNull(findText(resultRoot, PurchaseCode.getReason(403)));
		findText(resultRoot, "重 新 购 买").performClick();
		PayDialog again = shown(PayDialog.class);
		View againRoot = again.getWindow().getDecorView();
		findText(againRoot, "BACK") ;
		System.out.println(listener.events);
	}

	@Test
	public void paidOrderSucceeds102ThenTheSameOrderSucceeds104AtOnce() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		mm.purchasesdk.server.BillingServer.setPaid(true);
		Purchase.getInstance().order(activity, "30000000000102", 1, listener);
		PayDialog pay = shown(PayDialog.class);
		View root = pay.getWindow().getDecorView();
		findText(root, "确 认").performClick();
		waitUntil(() -> findText(root, "确认支付").isShown());
		((EditText) root.findViewById(1)).setText("1234");
		((EditText) root.findViewById(0)).setText("123456");
		findText(root, "确认支付").performClick();
		ResultDialog result = shown(ResultDialog.class);
		View resultRoot = result.getWindow().getDecorView();
		assertNotNull(findText(resultRoot, "支 付 成 功"));
		findText(resultRoot, "确 定").performClick();
		waitUntil(() -> listener.has("billing 102"));
		System.out.println(listener.events + " " + listener.info);
		Recorder again = new Recorder();
		Purchase.getInstance().order(activity, "30000000000102", 1, again);
		ResultDialog result2 = shown(ResultDialog.class);
		assertNotNull(findText(result2.getWindow().getDecorView(), "支 付 成 功"));
		findText(result2.getWindow().getDecorView(), "确 定").performClick();
		waitUntil(() -> again.has("billing 104"));
		System.out.println(again.events + " " + again.info);
		Recorder q = new Recorder();
		Purchase.getInstance().query(activity, "30000000000102", q);
		waitUntil(() -> q.events.size() > 0);
		System.out.println(q.events + " " + q.info);
	}
}
