/*
 * Checks the pay dialog's own keypad and its input checks. Tapping the password field shows the
 * keypad popup and hides the in-dialog panel. Keys type digits, delete removes one, a long press
 * on delete clears the field, and hide restores the panel. Paying with an empty code or password
 * only shows a toast and keeps the dialog.
 */
package mm.purchasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow lets injected key events reach the focused window; delivery is posted to the main
 * looper, hence waitUntil after each key.
 */
@Config(shadows = KeyInjectionShadow.class)
public class PayKeypadTest extends SdkTestBase {

	static void tap(View view) {
		// A real down and up touch at (5,5), 10 ms apart, so touch handling runs, unlike
		// performClick.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The keypad key of this tag: 1 delete, 2 hide. */
	static Button key(View root, int tag) {
		// Tags are compared as Integer objects, so a key tagged with another type never matches.
		if (root instanceof Button && Integer.valueOf(tag).equals(root.getTag())) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button found = key(((ViewGroup) root).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static PayDialog openInput() throws Exception {
		PayDialog pay = shown(PayDialog.class);
		findText(pay.getWindow().getDecorView(), "确 认").performClick();
		assertTrue(pay.passwordField.isShown());
		return pay;
	}

	@Test
	public void keypadTypesDeletesClearsAndHides() throws Exception {
		Purchase.getInstance().order(activity, "30000000000401", 1, listener);
		PayDialog pay = openInput();
		// Tapping the field opens the popup with a nonzero height and hides the keypad panel.
		tap(pay.passwordField);
		assertTrue(pay.keypad.popupWindow.isShowing());
		assertTrue(pay.keypad.popupWindow.getHeight() > 0);
		assertEquals(View.GONE, pay.keypadPanel.getVisibility());

		View keys = pay.keypad.popupWindow.getContentView();
		findText(keys, "5").performClick();
		waitUntil(() -> "5".equals(pay.passwordField.getText().toString()));
		findText(keys, "7").performClick();
		waitUntil(() -> "57".equals(pay.passwordField.getText().toString()));
		key(keys, 1).performClick();
		waitUntil(() -> "5".equals(pay.passwordField.getText().toString()));
		// A long press on delete empties the field in one go.
		key(keys, 1).performLongClick();
		waitUntil(() -> pay.passwordField.getText().length() == 0);

		// Hide closes the popup and shows the keypad panel again.
		key(keys, 2).performClick();
		assertFalse(pay.keypad.popupWindow.isShowing());
		assertEquals(View.VISIBLE, pay.keypadPanel.getVisibility());
	}

	@Test
	public void payWithEmptyCodeOrPasswordOnlyToasts() throws Exception {
		Purchase.getInstance().order(activity, "30000000000402", 1, listener);
		PayDialog pay = openInput();
		View payButton = findText(pay.getWindow().getDecorView(), "确认支付");
		// With both fields empty, the code is checked first. Once a code is set, the password
		// toast follows, and the pay dialog stays the latest dialog.
		payButton.performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		pay.codeField.setText("1234");
		payButton.performClick();
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		assertSame(pay, ShadowDialog.getLatestDialog());
	}
}
