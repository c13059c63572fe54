/*
 * Launches WXEntryActivity with WeChat callback extras, command type 2 and error code 0, and
 * checks that setup leaves it finishing, so the callback is handled without the activity staying
 * open.
 */
package mobi.veldanex.fjz.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void wechatCallbackIsHandledAndTheActivityFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0);
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent)
				.setup().get();
		assertTrue(activity.isFinishing());
	}
}
