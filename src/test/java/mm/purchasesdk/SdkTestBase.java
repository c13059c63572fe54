package mm.purchasesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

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
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * A phone with a China Mobile SIM as host, the billing stand-in running, and a listener that
 * records what the SDK calls back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	static final String APP_ID = "300000000001";
	static final String IMSI = "460001234567890";

	Activity activity;
	final Recorder listener = new Recorder();

	@BeforeClass
	public static void startServer() throws Exception {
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
		Purchase.getInstance().setAppInfo(APP_ID, "appkey");
		BillingServer.setPaid(false);
		BillingServer.setBadMd5(false);
	}

	@After
	public void release() {
		ActivityHolder.releaseRequest();
	}

	/** Runs the main looper until the condition holds, 20 s at most. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	static class Recorder implements OnPurchaseListener {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		volatile HashMap info;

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
			this.info = info;
			events.add("query " + code);
		}

		public void onBillingFinish(int code, HashMap info) {
			this.info = info;
			events.add("billing " + code);
		}

		boolean has(String event) {
			return events.contains(event);
		}
	}
}
