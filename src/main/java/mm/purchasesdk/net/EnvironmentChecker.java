/*
 * Sets up network access for the purchase code and answers connectivity and SIM queries.
 * createHttpClient is the main path: it checks for an active network, applies the static timeouts,
 * adds a proxy that getProxyHost picks from the APN name, and, when the server URL is https,
 * registers a scheme backed by a keystore file in the app's data directory. The timeouts are
 * shared static state, so setTimeouts only affects clients built after it.
 */
package mm.purchasesdk.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ccit.mmwlan.phone.IPDress_ForPhone;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;

import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 环境检测工具类
 */
public class EnvironmentChecker {

	private final static String TAG = EnvironmentChecker.class.getSimpleName();

	/**
	 * Both values are milliseconds, 10 s by default, and are read only when createHttpClient
	 * builds its params; Apache HttpClient treats 0 as no timeout.
	 */
	private static int socketTimeout = 10000;
	private static int connectTimeout = 10000;
    public static String smsNumber = null;
    public static String ipAddress = null;
    public static String orderId = null;

	/**
	 * 初始化安全套件参数
	 */
	public static IPDress_ForPhone buildPhoneConfig() {
		// A new config is built from fixed values on every call, the certificate server as
		// host:port and an SMS number; nothing is cached.
		IPDress_ForPhone ipDress = new IPDress_ForPhone();
		ipDress.setStrApplySecCertIP("cert-server.example:8089");
		ipDress.setStrSMSNumber("10650000");
		return ipDress;
	}

	/**
	 * 根据网络状态获取手机上网时所使用的代理IP
	 */
	public static String getProxyHost(Context act) {
		String proxyHost;

		ConnectivityManager nw = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network null is returned, the same value as the no-proxy case.
		NetworkInfo netInfo = nw.getActiveNetworkInfo();
		if (netInfo == null) {
			Logger.log(2, TAG, "network not exists, pls check network");
			return null;
		}

		String apn = netInfo.getExtraInfo();

		// Matching is by prefix of the APN name, so any name starting with "cmwap" selects the
		// first proxy; a Wi-Fi name such as "office" matches neither prefix and gives null,
		// meaning connect directly.
		if (apn == null) {
			proxyHost = null;
		} else if (apn.startsWith("cmwap")) {
			proxyHost = "10.0.0.172";
		} else if (apn.startsWith("cmmm")) {
			proxyHost = "192.168.11.5";
		} else {
			proxyHost = null;
		}
		return proxyHost;
	}

	/**
	 * 设置数据传输超时和连接超时时间
	 * @param socketTimeout
	 * @param connectTimeout
	 **/
	public static void setTimeouts(int socketTimeout, int connectTimeout) {
		EnvironmentChecker.socketTimeout = socketTimeout;
		EnvironmentChecker.connectTimeout = connectTimeout;
	}

	/**
	 * 使用本地密钥库为HTTPS注册Scheme
	 * 
	 * @param client
	 * @param act
	 * @param url
	 */
	private static void registerHttpsScheme(HttpClient client, Context act, String url) throws Exception {
		Logger.log(0, TAG, "keystore.type=" + KeyStore.getDefaultType());
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

		String dataDir = null;
		PackageManager pm = act.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(
					act.getPackageName(), 0);
			dataDir = info.dataDir;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		
		// A missing keystore file makes FileInputStream throw, and the exception leaves this
		// method for createHttpClient to log.
		File keystoreFile = new File(dataDir + "/files/keystore.bks");

        InputStream keyInput = new FileInputStream(keystoreFile);
		keyStore.load(keyInput, "KEYSTORE_PASSWORD".toCharArray());
		keyInput.close();

		// The one-argument Apache constructor uses the keystore as the trust store for server
		// certificates.
		SSLSocketFactory sslFactory = new SSLSocketFactory(keyStore);
        sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
		URI uri = new URI(url);
		int port = uri.getPort() == -1 ? 443 : uri.getPort();
		Scheme httpsScheme = new Scheme("https", sslFactory, port);
		client.getConnectionManager().getSchemeRegistry().register(httpsScheme);
	}

	/**
	 * 创建一个HTTP客户端连接实例，自动根据网络状态识别代理
	 * 
	 * @param act
	 */
	public static HttpClient createHttpClient(Context act) {
		
		
		ConnectivityManager nw = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = nw.getActiveNetworkInfo();
		// Callers get null when there is no active network and must check before use.
		if (netInfo == null) {
			Logger.log(2, TAG, "network not exists, pls check network");
			return null;
		}

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);

		String proxyHost = getProxyHost(act);
		if (proxyHost != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
					proxyHost, 80, "http"));
		}
		DefaultHttpClient client = new DefaultHttpClient(params);
		
		String url=ActivityHolder.getServerUrl(act);
		if(url.startsWith("https"))
		{
		    // A failure while loading the keystore is only logged, and the client is still
		    // returned with its default https scheme.
		    try
		    {
			  registerHttpsScheme(client, act, url);
		    }
		    catch (Exception e)
		    {
		        Logger.logException(EnvironmentChecker.TAG, "",e);
		    }
		}
		
		if (client == null) {
			Logger.error(TAG, "client is null!!!");
		}

		return client;
	}

	/**
	 * True when getSimOperator's MCC plus MNC equals one of three fixed values, or the first six
	 * characters of the SIM serial number equal one fixed value.
	 */
	public static boolean hasChinaMobileSim(Context act) {
		TelephonyManager teleManager = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = teleManager.getSimOperator();
		String simString = teleManager.getSimSerialNumber();
		if (simString != null && simString.trim().length() > 0) {
			simString = simString.substring(0, 6);
		}

		return "46000".equals(operator) || "46002".equals(operator)
				|| "46007".equals(operator) || "898600".equals(simString);
	}
	
	/**
	 * 判断是否连接到一个网络，无论是2g，3g还是wifi.  
	 * @param act
	 */
	public static boolean isNetworkAvailable(Context act)
	{
	    ConnectivityManager nw = (ConnectivityManager) act
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = nw.getActiveNetworkInfo();
        
        return (netInfo!=null);
	}
}
