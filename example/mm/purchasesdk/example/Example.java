/*
 * Drives the SDK the way a host app would, inside Robolectric: it starts the billing server, sets
 * up a phone identity through the telephony shadow, then runs init and query and walks an order
 * through its dialogs by clicking and typing. Each step is followed by a wait. The wait either
 * pumps the main looper until a listener callback sets the shared done flag, or until the latest
 * dialog is of the expected kind. Requests are issued one after another because the SDK refuses a
 * new request while one is held. The test ends by launching WXEntryActivity with a result intent
 * and printing whether it finished itself.
 */
package mm.purchasesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;
import mm.purchasesdk.server.BillingServer;
import mobi.veldanex.fjz.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The SDK as a host app uses it: init, query, then an order through the pay dialog, against the
 * billing stand-in (which does not take payment unless a test says so), and the WeChat callback.
 * Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Cleared before each request and set by any of the three finish callbacks; volatile so the
	 * polling loop sees a write made by whichever thread runs the callback.
	 */
	private volatile boolean done;

	/**
	 * Only the three finish callbacks set done, so onBeforeApply and onAfterApply never end a
	 * wait.
	 */
	private final OnPurchaseListener listener = new OnPurchaseListener() {
		public void onBeforeApply() {
			System.out.println("onBeforeApply");
		}

		public void onAfterApply() {
			System.out.println("onAfterApply");
		}

		public void onInitFinish(int code) {
			System.out.println("onInitFinish " + code);
			done = true;
		}

		public void onQueryFinish(int code, HashMap info) {
			System.out.println("onQueryFinish " + code + " " + info);
			done = true;
		}

		public void onBillingFinish(int code, HashMap info) {
			System.out.println("onBillingFinish " + code + " " + info);
			done = true;
		}
	};

	/** Runs the main looper until the condition holds. */
	private static void await(java.util.function.BooleanSupplier condition) throws Exception {
		// Up to 2000 rounds of idling plus a 10 ms sleep, about 20 seconds. On timeout it returns
		// silently, so a stuck step shows up later as a null or wrong dialog rather than here.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			// Runs every task queued on the main looper, which is where result messages arrive and
			// where dialogs are shown.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static Dialog dialog() {
		// The most recently created dialog as tracked by Robolectric; null before any dialog
		// exists.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search for a TextView whose text equals the label exactly, buttons included.
	 * Returns null when nothing matches, so a changed label makes the following performClick
	 * throw.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void print(String title, View view) {
		// isShown also checks ancestors, so text inside a GONE panel such as the hidden input
		// panel is skipped; empty views are skipped too.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			System.out.println(title + ": " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(title, ((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * done is reset before the call so that a result left over from the previous request cannot
	 * end this wait.
	 */
	private void run(Runnable call) throws Exception {
		done = false;
		call.run();
		await(() -> done);
	}

	@Test
	public void hostApp() throws Exception {
		BillingServer.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// the device: a phone with a China Mobile SIM, and the phone permission granted
		shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The subscriber id is what the SDK reads as the IMSI; licences are also keyed by it.
		ShadowTelephonyManager phone = shadowOf(host.getSystemService(TelephonyManager.class));
		phone.setSubscriberId("460001234567890");
		phone.setSimOperator("46000");
		phone.setDeviceId("860000000000001");

		// A process-wide singleton; its constructor starts the task thread on first use.
		Purchase purchase = Purchase.getInstance();
		// The credentials go into the global state before init, which reads the app id.
		purchase.setAppInfo("300000000001", "appkey");
		// Each run waits for the finish callback, and that callback is where the SDK releases its
		// request hold, so the next call is not refused.
		run(() -> purchase.init(host, listener));
		run(() -> purchase.query(host, "30000000000001", listener));

		// Set by hand here because the billing result only arrives after the dialog steps below,
		// not right after order returns.
		done = false;
		purchase.order(host, "30000000000001", 1, listener);
		// Matched by simple name because an order first shows a loading dialog, which also counts
		// as the latest dialog.
		await(() -> dialog() != null && dialog().getClass().getSimpleName().equals("PayDialog"));
		View pay = dialog().getWindow().getDecorView();
		print("pay dialog", pay);
		// The confirm button hides the info panel and shows the input panel with the captcha, code
		// and password fields.
		find(pay, "确 认").performClick();
		((EditText) pay.findViewById(1)).setText("1234");
		((EditText) pay.findViewById(0)).setText("123456");
		System.out.println("typed code 1234 and password 123456, paying");
		// Submits the code and password that were typed into fields 1 and 0.
		find(pay, "确认支付").performClick();
		// No null check is needed here, because the pay dialog already exists by this point.
		await(() -> dialog().getClass().getSimpleName().equals("ResultDialog"));
		print("result dialog", dialog().getWindow().getDecorView());
		// The retry button on the result dialog brings back a pay dialog.
		find(dialog().getWindow().getDecorView(), "重 新 购 买").performClick();
		// isShowing is also checked, because the old pay dialog object can still be the latest
		// dialog before the new one appears.
		await(() -> dialog().getClass().getSimpleName().equals("PayDialog") && dialog().isShowing());
		System.out.println("retry shows the pay dialog again; leaving it with back");
		backOf(dialog().getWindow().getDecorView()).performClick();
		// The back image cancels the order, which ends with onBillingFinish setting done.
		await(() -> done);

		// Command type 2 with error code 0 is the result intent this entry activity reads.
		Intent callback = new Intent(host, WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0);
		// setup drives the activity through create, start and resume, so any handling it does on
		// creation has already run.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
		System.out.println("WXEntryActivity finished: " + entry.isFinishing());
	}

	/** The back image of a dialog's header bar. */
	private static View backOf(View view) {
		// Returns the first clickable ImageView in depth-first order. This relies on the header's
		// back image coming before any other clickable image; the captcha image has no click
		// listener.
		if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = backOf(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
