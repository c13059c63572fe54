package mm.purchasesdk.net;

import static org.junit.Assert.assertEquals;

import mm.purchasesdk.SdkTestBase;
import mm.purchasesdk.util.ActivityHolder;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;

public class EnvironmentCheckerTest extends SdkTestBase {

	@Test
	public void timeoutsApplyToClientsCreatedAfter() {
		ActivityHolder.setActivity(activity);
		EnvironmentChecker.setTimeouts(1500, 2500);
		try {
			HttpClient client = EnvironmentChecker.createHttpClient(activity);
			assertEquals(1500, HttpConnectionParams.getSoTimeout(client.getParams()));
			assertEquals(2500, HttpConnectionParams.getConnectionTimeout(client.getParams()));
		} finally {
			EnvironmentChecker.setTimeouts(10000, 10000);
		}
	}
}
