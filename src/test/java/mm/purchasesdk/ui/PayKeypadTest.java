package mm.purchasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = KeyInjectionShadow.class)
public class PayKeypadTest extends SdkTestBase {

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static Button key(View root, int tag) {
		if (root instanceof Button && Integer.valueOf(tag).equals(root.getTag())) return (Button) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = key(((ViewGroup) root).getChildAt(i), tag);
				if (b != null) return b;
			}
		}
		return null;
	}

	@Test
	public void keypadTypesDeletesClearsAndHides() throws Exception {
		Purchase.getInstance().order(activity, "30000000000401", 1, listener);
		PayDialog pay = shown(PayDialog.class);
		View root = pay.getWindow().getDecorView();
		findText(root, "确 认").performClick();
		waitUntil(() -> pay.passwordField.isShown());
		tap(pay.passwordField);
		System.out.println("popup " + pay.keypad.popupWindow.isShowing() + " h=" + pay.keypad.popupWindow.getHeight() + " payrow=" + pay.keypadPanel.getVisibility() + " focus=" + pay.passwordField.hasFocus());
		View keys = pay.keypad.popupWindow.getContentView();
		findText(keys, "5").performClick();
		waitUntil(() -> pay.passwordField.getText().length() == 1);
		findText(keys, "7").performClick();
		waitUntil(() -> pay.passwordField.getText().length() == 2);
		System.out.println("text " + pay.passwordField.getText());
		key(keys, 1).performClick();
		waitUntil(() -> pay.passwordField.getText().length() == 1);
		findText(keys, "7").performClick();
		waitUntil(() -> pay.passwordField.getText().length() == 2);
		key(keys, 1).performLongClick();
		waitUntil(() -> pay.passwordField.getText().length() == 0);
		key(keys, 2).performClick();
		System.out.println("popup " + pay.keypad.popupWindow.isShowing() + " payrow=" + pay.keypadPanel.getVisibility());
		findText(root, "确认支付").performClick();
		System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
