/*
 * Sends one XML body to the billing server with an HTTP POST and keeps the reply text. The server
 * URL comes from the manifest meta-data through ActivityHolder.
 */
package mm.purchasesdk.net;

import android.content.Context;

import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Posts XML to the billing server.
 */
public class NetworkRequester {
	private static final String TAG = NetworkRequester.class.getSimpleName();
	private final String body;
	private String response;

	public NetworkRequester() {
		// Posts an empty body.
		this("");
	}

	public NetworkRequester(String body) {
		this.body = body;
	}

	/**
	 * 0 when the server answers HTTP 200, else 115.
	 */
	public int request() {
		Context context = ActivityHolder.getContext();
		HttpClient client = EnvironmentChecker.createHttpClient(context);
		// Without a client, nothing is sent and the result is 115.
		if (client == null) {
			return 115;
		}
		try {
			HttpPost post = new HttpPost(ActivityHolder.getServerUrl(context));
			post.setEntity(new StringEntity(body, "UTF-8"));
			post.setHeader("Content-Type", "text/xml; charset=UTF-8");
			HttpResponse reply = client.execute(post);
			// The body is read before the status is checked, so getResponse holds the reply text
			// even on a non-200 answer.
			response = EntityUtils.toString(reply.getEntity(), "UTF-8");
			return reply.getStatusLine().getStatusCode() == 200 ? 0 : 115;
		} catch (Exception e) {
			Logger.logException(TAG, "request failed", e);
			return 115;
		} finally {
			// Runs on every path, so each requester builds and discards its own client.
			client.getConnectionManager().shutdown();
		}
	}

	public String getResponse() {
		// Null until a request has read a reply body.
		return response;
	}
}
