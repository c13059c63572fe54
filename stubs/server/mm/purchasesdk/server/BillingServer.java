/*
 * Stand-in for the billing server, which can't be had here: a JDK HttpServer on 127.0.0.1 at the
 * port the manifest's SERVER_URL names, with an RSA key pair made at start. It answers the
 * startup check (program id, description, licence public key), the authentication request (a
 * captcha, pay info and a session for an unpaid paycode; the licence for one already bought) and
 * the subscribe request: unpaid by default (ReturnCode 1); only a test's own setPaid(true) makes
 * it pay, answering a signed licence encrypted with MD5(appId&imsi). Tests and the example start it.
 */
package mm.purchasesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BillingServer {
	public static final int PORT = 18089;
	private static final long DAY = 24L * 60 * 60 * 1000;
	/** Seven-segment masks of the digits 0-9: bits a, b, c, d, e, f, g. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private static HttpServer server;
	private static KeyPair keys;
	private static boolean paid = false;
	private static boolean badMd5 = false;
	private static int serial = 0;
	/** session id -> app id, paycode, IMSI, IMEI of its authentication request */
	private static final Map<String, String[]> sessions = new HashMap<String, String[]>();
	/** app id & paycode & IMSI of what was bought */
	private static final Set<String> bought = new HashSet<String>();

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", BillingServer::handle);
		server.start();
	}

	/** Whether the subscribe request pays; false until a test sets it. */
	public static synchronized void setPaid(boolean value) {
		paid = value;
	}

	/** Makes the subscribe replies carry a RespMd5 that does not match. */
	public static synchronized void setBadMd5(boolean value) {
		badMd5 = value;
	}

	public static String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String type = tag(body, "MsgType");
		String reply;
		try {
			if ("StartupReq".equals(type)) {
				reply = "<StartupResp><ReturnCode>0</ReturnCode><ProgramId>P" + tag(body, "AppID")
						+ "</ProgramId><Description>本次购买将从您的话费中扣除</Description><LicenseKey>"
						+ publicKey() + "</LicenseKey></StartupResp>";
			} else if ("Trusted3AuthReq".equals(type)) {
				reply = auth(body);
			} else if ("Trusted3SubscribeReq".equals(type)) {
				reply = subscribe(body);
			} else {
				reply = "<Resp><ReturnCode>99</ReturnCode></Resp>";
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String auth(String body) throws Exception {
		String[] user = { tag(body, "AppID"), tag(body, "PayCode"), tag(body, "imsi"), tag(body, "imei") };
		if (bought.contains(user[0] + "&" + user[1] + "&" + user[2])) {
			return "<Trusted3AuthResp><ReturnCode>0</ReturnCode>" + ordered(user) + "</Trusted3AuthResp>";
		}
		String sessionId = "S" + (++serial);
		sessions.put(sessionId, user);
		String code = String.format("%04d", new Random().nextInt(10000));
		return "<Trusted3AuthResp><ReturnCode>2</ReturnCode><SessionID>" + sessionId
				+ "</SessionID><CheckID>C" + serial + "</CheckID><CheckCode>" + captcha(code)
				+ "</CheckCode><PayPassStatus>1</PayPassStatus><SmsCodeSwitch>1</SmsCodeSwitch>"
				+ "<PaycodeInfo><type id=\"1\"/><mobile id=\"13800000000\"/>"
				+ "<Item id=\"itemname\" name=\"商品名称\" value=\"" + user[1] + "\"/>"
				+ "<Item id=\"itemprice\" name=\"单价\" value=\"2.00元\"/>"
				+ "<Item id=\"itemcount\" name=\"数量\" value=\"" + tag(body, "SubsNumb") + "\"/>"
				+ "</PaycodeInfo><PromptMsg>请输入验证码和支付密码</PromptMsg></Trusted3AuthResp>";
	}

	private static String subscribe(String body) throws Exception {
		String[] user = sessions.get(tag(body, "SessionID"));
		String head;
		if (user == null || !paid) {
			head = "<Trusted3SubscribeResp><ReturnCode>1</ReturnCode>";
		} else {
			bought.add(user[0] + "&" + user[1] + "&" + user[2]);
			head = "<Trusted3SubscribeResp><ReturnCode>0</ReturnCode>" + ordered(user);
		}
		String tail = "</Trusted3SubscribeResp>";
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + head + tail).getBytes("UTF-8"));
		StringBuilder md5 = new StringBuilder();
		for (byte b : digest) {
			md5.append(String.format("%02X", b));
		}
		return head + "<RespMd5>" + (badMd5 ? md5.reverse() : md5) + "</RespMd5>" + tail;
	}

	private static String ordered(String[] user) throws Exception {
		String orderId = "O" + System.currentTimeMillis() + (++serial);
		return "<OrderID>" + orderId + "</OrderID><TradeID>T" + serial
				+ "</TradeID><OnderValidDate>30</OnderValidDate><MM_User_Authorization>"
				+ licence(user[0], user[1], user[2], user[3], user[0] + "&" + user[2])
				+ "</MM_User_Authorization>";
	}

	/**
	 * A licence valid 30 days from now, signed SHA1withRSA and encrypted with MD5(key), base64;
	 * the SDK takes appId&imsi as key.
	 */
	public static String licence(String appId, String payCode, String imsi, String imei,
			String key) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		long now = System.currentTimeMillis();
		String content = "<Signature_content><IMEI>" + imei + "</IMEI><IMSI>" + imsi
				+ "</IMSI><APPUID>" + appId + "</APPUID><PayCode>" + payCode + "</PayCode><order_time>"
				+ format.format(now) + "</order_time><notBeforetime>" + format.format(now)
				+ "</notBeforetime><notAftertime>" + format.format(now + 30 * DAY)
				+ "</notAftertime></Signature_content>";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(content.getBytes("UTF-8"));
		String plain = content + "<SignatureValue>"
				+ Base64.getEncoder().encodeToString(signer.sign()) + "</SignatureValue>";
		byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
	}

	/** The code drawn as seven-segment digits, base64 PNG. */
	private static String captcha(String code) throws IOException {
		BufferedImage image = new BufferedImage(16 * code.length() + 8, 32, BufferedImage.TYPE_INT_RGB);
		int[][] segments = { { 2, 0, 8, 2 }, { 10, 2, 2, 11 }, { 10, 15, 2, 11 }, { 2, 26, 8, 2 },
				{ 0, 15, 2, 11 }, { 0, 2, 2, 11 }, { 2, 13, 8, 2 } };
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, 0xFFF5F5F5);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			int mask = SEGMENTS[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((mask & (1 << s)) == 0) {
					continue;
				}
				int[] r = segments[s];
				for (int x = 0; x < r[2]; x++) {
					for (int y = 0; y < r[3]; y++) {
						image.setRGB(6 + 16 * i + r[0] + x, 2 + r[1] + y, 0xFF1A237E);
					}
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}
}
