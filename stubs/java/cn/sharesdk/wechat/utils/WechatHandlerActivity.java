/*
 * Stand-in for the ShareSDK WeChat callback activity (cn.sharesdk), which no package registry
 * serves: it takes the WeChat client's callback intent and finishes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Log.d("WechatHandler", "callback " + intent.getAction() + " " + intent.getExtras());
		finish();
	}
}
