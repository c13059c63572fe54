/*
 * Checks what Purchase.init reports to its listener. A first init with no local certificate
 * applies for one, firing beforeApply and afterApply, then finishes 100. A second init finds the
 * certificate and finishes 100 without the apply callbacks. An empty app key ends with 112, and a
 * SIM operator other than the 46000 set in setUp ends with 111.
 */
package mm.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.Arrays;

import org.junit.Test;

public class InitTest extends SdkTestBase {

	@Test
	public void initAppliesForTheCertificateOnceThenFinishes100() throws Exception {
		// Deleting the certificate file first makes the apply step run however earlier tests in
		// the same process left the files folder.
		MMClientSDK_ForPhone.DestorySecCert(activity);
		Purchase.getInstance().init(activity, listener);
		waitUntil(() -> listener.has("init 100"));
		assertEquals(Arrays.asList("beforeApply", "afterApply", "init 100"), listener.events);

		// A fresh Recorder, so only the second init's events are compared.
		Recorder second = new Recorder();
		Purchase.getInstance().init(activity, second);
		waitUntil(() -> second.has("init 100"));
		assertEquals(Arrays.asList("init 100"), second.events);
	}

	@Test
	public void initWithoutAppKeyFinishes112() throws Exception {
		Purchase.getInstance().setAppInfo(APP_ID, "");
		Purchase.getInstance().init(activity, listener);
		waitUntil(() -> listener.has("init 112"));
	}

	@Test
	public void initWithSimOfAnotherOperatorFinishes111() throws Exception {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator("46001");
		Purchase.getInstance().init(activity, listener);
		waitUntil(() -> listener.has("init 111"));
	}
}
