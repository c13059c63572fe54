/*
 * Base for the Robolectric tests. Each test gets a new activity and a phone with fixed IMSI,
 * operator and device id. Static SDK and server state is reset before and after each test. Helpers
 * drive the main looper until a condition holds and find texts, back buttons and dialogs in the
 * view tree. Recorder turns each listener callback into an event string and keeps the latest info
 * map.
 */
package mm.purchasesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import mm.purchasesdk.server.BillingServer;
import mm.purchasesdk.util.ActivityHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * A phone with a China Mobile SIM as host, the billing stand-in running, and a listener that
 * records what the SDK calls back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * The app id and IMSI given to the SDK and phone, reused by tests that build licences for this
	 * same user.
	 */
	public static final String APP_ID = "300000000001";
	public static final String IMSI = "460001234567890";

	protected Activity activity;
	protected final Recorder listener = new Recorder();

	@BeforeClass
	public static void startServer() throws Exception {
		// start returns at once when the server already runs, so every test class can call it.
		BillingServer.start();
	}

	@Before
	public void setUpDevice() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		phone.setSubscriberId(IMSI);
		phone.setSimOperator("46000");
		phone.setDeviceId("860000000000001");
		// Restored before each test because InitTest sets an empty app key.
		Purchase.getInstance().setAppInfo(APP_ID, "appkey");
		// The server flags are static, so one test's paid or bad-digest setting would otherwise
		// carry into the next.
		BillingServer.setPaid(false);
		BillingServer.setBadMd5(false);
	}

	@After
	public void release() {
		// ActivityHolder is static; releasing here frees the request a test may leave open, since
		// OrderTest shows a second request is not served while one is open.
		ActivityHolder.releaseRequest();
	}

	/** Runs the main looper until the condition holds, 20 s at most. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20000 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// idle runs tasks posted to the main thread, and the sleep gives the SDK's and
			// server's own threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle and check: if the deadline passed with the condition still false, the
		// assert fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The view under root showing exactly this text, or null. */
	public static TextView findText(View root, String text) {
		// Depth-first in child order, and the first match wins. The match is exact, so "确 认" does
		// not match "确认支付".
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the back image of a dialog's header bar. */
	public static void clickBack(Dialog dialog) {
		View back = findBack(dialog.getWindow().getDecorView());
		// Throws NullPointerException when the dialog has no clickable image.
		back.performClick();
	}

	private static View findBack(View root) {
		// The back button is taken to be the first ImageView with a click listener in depth-first
		// order.
		if (root instanceof ImageView && root.hasOnClickListeners()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findBack(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The dialog shown last, once it is of this type. */
	public static <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
		// Only the latest dialog counts: an earlier dialog of this type, or one not yet showing,
		// keeps the wait going.
		waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	public static class Recorder implements OnPurchaseListener {
		/**
		 * A synchronized list, and info is volatile, because callbacks may arrive on threads other
		 * than the test's.
		 */
		public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		public volatile HashMap info;

		public void onBeforeApply() {
			events.add("beforeApply");
		}

		public void onAfterApply() {
			events.add("afterApply");
		}

		public void onInitFinish(int code) {
			events.add("init " + code);
		}

		public void onQueryFinish(int code, HashMap info) {
			// Each query or billing callback overwrites info, so it holds the latest map; init
			// callbacks leave it as it was.
			this.info = info;
			events.add("query " + code);
		}

		public void onBillingFinish(int code, HashMap info) {
			this.info = info;
			events.add("billing " + code);
		}

		public boolean has(String event) {
			return events.contains(event);
		}
	}
}
