/*
 * Checks how EnvironmentChecker builds its HttpClient. Timeouts set through setTimeouts reach
 * clients made afterwards. An https server URL with no port still gets a custom https scheme when
 * the app's files folder holds keystore.bks.
 */
package mm.purchasesdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import mm.purchasesdk.SdkTestBase;
import mm.purchasesdk.util.ActivityHolder;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;

public class EnvironmentCheckerTest extends SdkTestBase {

	@Test
	public void timeoutsApplyToClientsCreatedAfter() {
		ActivityHolder.setActivity(activity);
		// Argument order as the asserts show: socket timeout first, connection timeout second.
		EnvironmentChecker.setTimeouts(1500, 2500);
		try {
			HttpClient client = EnvironmentChecker.createHttpClient(activity);
			assertEquals(1500, HttpConnectionParams.getSoTimeout(client.getParams()));
			assertEquals(2500, HttpConnectionParams.getConnectionTimeout(client.getParams()));
		} finally {
			// Timeouts are static, so the 10000 ms values are put back for later tests.
			EnvironmentChecker.setTimeouts(10000, 10000);
		}
	}

	/** An https server URL without a port still gets the scheme backed by the app's keystore. */
	@Test
	public void httpsUrlWithoutPortGetsTheKeystoreScheme() throws Exception {
		ActivityHolder.setActivity(activity);
		// The keystore path under the app's data dir; the file is deleted in finally.
		File store = new File(activity.getApplicationInfo().dataDir + "/files/keystore.bks");
		store.getParentFile().mkdirs();
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with nulls makes an empty keystore, which is enough to exercise the scheme
		// setup.
		keyStore.load(null, null);
		try (FileOutputStream out = new FileOutputStream(store)) {
			keyStore.store(out, "KEYSTORE_PASSWORD".toCharArray());
		}
		// The package's own meta-data is edited in place, so the original URL is put back in
		// finally.
		Bundle meta = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		String url = meta.getString("mm.purchasesdk.SERVER_URL");
		meta.putString("mm.purchasesdk.SERVER_URL", "https://127.0.0.1/mmiap");
		try {
			HttpClient client = EnvironmentChecker.createHttpClient(activity);
			// Not the library's default factory, so the client built its own from the keystore.
			assertNotSame(SSLSocketFactory.getSocketFactory(), client.getConnectionManager()
					.getSchemeRegistry().getScheme("https").getSchemeSocketFactory());
		} finally {
			meta.putString("mm.purchasesdk.SERVER_URL", url);
			store.delete();
		}
	}
}
