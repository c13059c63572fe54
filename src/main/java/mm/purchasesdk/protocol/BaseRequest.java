/*
 * Base of the SDK's request messages: subclasses produce the XML body, and all share the security
 * library's SID signature of the app.
 */
package mm.purchasesdk.protocol;

import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;
import com.ccit.mmwlan.phone.SIDSignResult;

import mm.purchasesdk.net.EnvironmentChecker;
import mm.purchasesdk.util.ActivityHolder;

import org.apache.http.HttpHost;

/**
 * 请求报文基类
 */
public abstract class BaseRequest {

	public abstract String toXml();

	/**
	 * The security library's SID signature of this app.
	 */
	public SIDSignResult getUserInfo() {
		String proxyHost = EnvironmentChecker.getProxyHost(ActivityHolder.getContext());
		// A proxy is used on port 80 over http only when a proxy host is found; otherwise null is
		// passed.
		HttpHost proxy = proxyHost == null ? null : new HttpHost(proxyHost, 80, "http");
		return MMClientSDK_ForPhone.SIDSign(ActivityHolder.getAppId(), proxy);
	}
}
