package mm.purchasesdk.ui;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import java.util.concurrent.FutureTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

/**
 * The device's part of Instrumentation.sendKeyDownUpSync, which Robolectric leaves out: an
 * injected event reaches the focused window, on the main thread.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class KeyInjectionShadow extends ShadowInputManagerGlobal {

	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode) {
		// The injection runs on the main looper while this thread waits in get(). A caller on the
		// main thread would therefore wait forever.
		FutureTask<Boolean> task = new FutureTask<Boolean>(() -> ShadowUiAutomation.injectInputEvent(event));
		new Handler(Looper.getMainLooper()).post(task);
		try {
			return task.get();
		} catch (Exception e) {
			// Failures of the injection are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
