/*
 * Static helpers shared by the two handlers. initialize and checkEnvironment prepare
 * ActivityHolder state and return status codes, with 0 meaning ready. The dispatch methods turn a
 * result code into either a follow-up message on the request handler or a callback or dialog
 * action. Order and query results build the same map from ActivityHolder fields. initialize and
 * initMMSDK each keep a static flag, so a successful setup is done once per process.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.HashMap;

import mm.purchasesdk.config.AppIdReader;
import mm.purchasesdk.device.DeviceIdReader;
import mm.purchasesdk.fingerprint.DeviceFingerprint;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.AppChecker;
import mm.purchasesdk.net.EnvironmentChecker;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.util.SdkContext;
import mm.purchasesdk.ui.DialogManager;

/**
 * 计费内部功能实现
 * PurchaseInternal
 *
 */
public class PurchaseInternal {
	private static boolean mmSdkReady=false;
	private static boolean initialized=false;
	
	/**
	 * 初始化 MMSDK
	 */
	private static int initMMSDK(Context context) {
		// Runs only until one attempt succeeds. The flag is set only after the IDs are copied, so
		// a failing attempt is retried on the next call.
		if (!mmSdkReady) {
			try {
				if (!ActivityHolder.isPhone())
					return 114;
				// Results 1 to 4 map to 210 to 213. Any other value, for example 0, falls through
				// and counts as success. A thrown exception maps to 214.
				int initResult = MMClientSDK_ForPhone.initialMMSDK(context, EnvironmentChecker.buildPhoneConfig());
				if (initResult ==  1){
					return 210;
				}
				if (initResult ==  2){
					return 211;
				}
				if (initResult ==  3){
					return 212;	
				}
				if (initResult ==  4){
					return 213;	
				}	
			} catch (Exception e) {
				Logger.logException("InitCASDK", "init mmclientsdk failure", e);
				return 214;
			}
			
			if (ActivityHolder.isPhone()){
				ActivityHolder.setImsi(MMClientSDK_ForPhone.getIMSI());
				ActivityHolder.setDeviceId(MMClientSDK_ForPhone.getDeviceID());
			}else{
				ActivityHolder.setImsi(MMClientSDK_ForPad.getIMSI_PAD());
				ActivityHolder.setDeviceId(MMClientSDK_ForPad.getDeviceID_PAD());	
			}
			mmSdkReady = true;
		}
		return 0;
	}

	/**
	 * 启动更新显示支付窗口的鉴权信息
	 */
	public static void updateAuthUi() {
		DialogManager.getInstance().updatePay(PurchaseTaskThread.getAuthManager());
	}

	/**
	 * 处理计费请求结果
	 */
	public static void handleOrderResult(Handler reqHandler,Handler payHandler,
			 PurchaseCallback callback, int orderStatus) {
		
		// Statuses 102 and 104 build the result map. Paycode is always put. OrderId, LeftDay and
		// TradeID are added only when non-blank, so a blank trade ID leaves that key out entirely.
		if (102 == orderStatus||104 == orderStatus) {
			HashMap <String,String>orderInfo = new  HashMap <String,String>();
			orderInfo.put("Paycode", ActivityHolder.getPayCode());
			String orderId = ActivityHolder.getOrderId();
			if (orderId!=null&&orderId.trim().length()!=0) {
				orderInfo.put("OrderId", orderId);
			}
			String leftDay = ActivityHolder.getLeftDay();
			if (leftDay!=null&&leftDay.trim().length()!=0) {
				orderInfo.put("LeftDay", leftDay);
			}
			String tradeId = ActivityHolder.getTradeId();
			if (tradeId!=null&&tradeId.trim().length()!=0) {
				orderInfo.put("TradeID", tradeId);
			}
			callback.dispatchToUi(orderStatus,orderInfo);
		}else if (240 == orderStatus) {
			DialogManager.getInstance().showPay(reqHandler, payHandler, callback, 
					PurchaseTaskThread.getAuthManager());
		}else {
			HashMap <String,String>orderInfo = null;
			// The listener receives an empty map while an order bundle is being processed and null
			// otherwise, so both cases can be told apart.
			if(PurchaseTaskThread.isTaskBusy()){
				orderInfo =new HashMap <String,String>();
			}
			Logger.error("PurchaseInternal", " order fail ="+orderStatus);
			callback.dispatchToUi(orderStatus,orderInfo);
		}
	}

	/**
	 * 检查手机软件环境
	 */
	public static int checkEnvironment(Context context) {
		
		// Each missing-input case (app id, app key or IMSI) returns this same 112.
		int errorState=112;
		String appId = ActivityHolder.getAppId();
		
		if (null==appId||appId.trim().length()==0) {
			Logger.error("PurchaseInternal", "appid is null");
			return errorState;
		}
		String appKey = ActivityHolder.getAppKey();
		
		if (null==appKey||appKey.trim().length()==0) {
			Logger.error("PurchaseInternal", "appkey is null");
			return errorState;
		}		
		String imsi = DeviceIdReader.readId(context);
		if(imsi == null)
			return errorState;
		
		// The IMSI and credentials are stored before the network and SIM checks, so they remain
		// set even when those checks return 110, 114 or 111.
		ActivityHolder.setImsi(imsi.trim());
		ActivityHolder.setAppCredentials(appId,appKey);
		
		if (!EnvironmentChecker.isNetworkAvailable(context)){
			return 110;
		}
		if (!ActivityHolder.isPhone()){
			return 114;
		}
		if (!EnvironmentChecker.hasChinaMobileSim(context) && ActivityHolder.isPhone()){
			return 111;
		}
		
		return 0;			
	}

	/**
	 * 处理初始化回调
	 */
	public static void dispatchInitResult(Handler reqHandler,
			PurchaseCallback callback,int orderStatus) {
		// The type of the pending request decides what an init result means. Type 0 reports it
		// directly. For types 1 and 2, status 100 chains to the query or order step on the task
		// thread, and any other status ends the request.
		switch (ActivityHolder.requestType) {
		case 0:
			// 初始化请求
			callback.notifyInitFinish(orderStatus);
			break;
		case 1:
			// 查询请求
			if (orderStatus == 100) {
				Message msgQuery = reqHandler.obtainMessage();
				msgQuery.what = 1;			
				msgQuery.obj = callback;
				msgQuery.sendToTarget();
			} else {
				callback.notifyQueryFinish(orderStatus, null);
			}
			break;
		case 2:
			// 计费请求
			if (orderStatus == 100) {
				Message msgOrder = reqHandler.obtainMessage();
				msgOrder.what = 2;
				msgOrder.obj = callback;
				// arg1 0 tells TaskRequestHandler to run the auth check first rather than process
				// order data.
				msgOrder.arg1 = 0;
				msgOrder.sendToTarget();
			} else {
				callback.dispatchToUi(orderStatus, null);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 通知查询返回信息
	 */
	public static void notifyQueryResult(PurchaseCallback callback,
			int orderStatus) {
		// 101 is set by queryOrder when a non-blank order ID exists. Every other status is
		// reported with null data.
		if (orderStatus == 101) {
			HashMap <String,String>orderInfo = new  HashMap <String,String>();

			String orderId = ActivityHolder.getOrderId();
			orderInfo.put("Paycode", ActivityHolder.getPayCode());
			
			if (orderId!=null&&orderId.trim().length()!=0) {
				orderInfo.put("OrderId", orderId);
			}
			String leftDay = ActivityHolder.getLeftDay();
			if (leftDay!=null&&leftDay.trim().length()!=0) {
				orderInfo.put("LeftDay", leftDay);
			}
			String tradeId = ActivityHolder.getTradeId();
			if (tradeId!=null&&tradeId.trim().length()!=0) {
				orderInfo.put("TradeID", tradeId);
			}
			callback.notifyQueryFinish(orderStatus,orderInfo);
		}
		else{
			callback.notifyQueryFinish(orderStatus, null);
		}
	}

	/**
	 *初始化
	 */
	public static int initialize(Context context) {
		// Repeated calls return 0 at once after one success. A failure (200 or an MMSDK code)
		// leaves the flag false, so the next call starts over.
		if(initialized)
			return 0;
		
		AppChecker.setPackageName(context.getApplicationInfo().packageName);
		
		ActivityHolder.setAppInfo(SdkContext.getAppInfo());
		
		String appid = AppIdReader.readAppId(context);
		if (appid == null){
			return 200;
		}
		ActivityHolder.setAppInfo(appid);
		DeviceFingerprint.init();
		int mmSDKInitState = initMMSDK(context);
		if (0 != mmSDKInitState) {
			return mmSDKInitState;
		}			
		initialized = true;
		return 0;
	}

}
