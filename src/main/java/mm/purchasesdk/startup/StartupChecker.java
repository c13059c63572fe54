/*
 * Startup handshake with the billing server. It builds a StartupReq from the app id, channel id
 * and SDK version, posts it, and scans the reply for known tags. It stores the program id,
 * description and licence key in the one shared instance, where ServerAuthStep later reads the
 * key. getInstance and getResult return the same object.
 */
package mm.purchasesdk.startup;

import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;

import mm.purchasesdk.net.NetworkRequester;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The startup check: tells the billing server this app has started and keeps what it answers.
 */
public class StartupChecker {
	private static final String TAG = StartupChecker.class.getSimpleName();

	public static class Config {
		public String description;
		/** The server's licence public key, base64. */
		public String licenseKey;
	}

	public static class Response {
		/** The program id. */
		public String value;
	}

	/**
	 * Created eagerly. The config and response objects are final, but check overwrites their
	 * fields on each call.
	 */
	private static final StartupChecker instance = new StartupChecker();
	public final Config config = new Config();
	public final Response response = new Response();

	public static StartupChecker getInstance() {
		return instance;
	}

	public static StartupChecker getResult() {
		return instance;
	}

	private static String buildRequest() throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "StartupReq");
		// Child elements are written in this order, each with its text.
		String[][] fields = { { "MsgType", "StartupReq" }, { "AppID", ActivityHolder.getAppId() },
				{ "ChannelID", ActivityHolder.getChannelId() },
				{ "Version", ActivityHolder.getSdkVersion() } };
		for (String[] field : fields) {
			serializer.startTag("", field[0]).text(field[1]).endTag("", field[0]);
		}
		serializer.endTag("", "StartupReq");
		serializer.endDocument();
		return writer.toString();
	}

	/**
	 * 0 when the server answers ReturnCode 0; 115 when it cannot be reached, else 113.
	 */
	public static int check() {
		String returnCode = null;
		try {
			NetworkRequester requester = new NetworkRequester(buildRequest());
			int code = requester.request();
			if (code != 0) {
				// A network failure returns the requester's code, 115, before any parsing.
				return code;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(requester.getResponse()));
			// Only start tags are examined and unknown tags are ignored. A tag that appears twice
			// keeps the last value.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("ReturnCode".equals(name)) {
					returnCode = parser.nextText();
				} else if ("ProgramId".equals(name)) {
					instance.response.value = parser.nextText();
				} else if ("Description".equals(name)) {
					instance.config.description = parser.nextText();
				} else if ("LicenseKey".equals(name)) {
					instance.config.licenseKey = parser.nextText();
				}
			}
		} catch (Exception e) {
			// Values stored before the failure stay. If ReturnCode was already read as 0, the
			// check still returns 0.
			Logger.logException(TAG, "startup check failed", e);
		}
		// Any other outcome, including a missing ReturnCode, gives 113.
		return "0".equals(returnCode) ? 0 : 113;
	}
}
