/*
 * Receiver that acts only when the msg extra is exit. It shows a toast, sets isLogin to false in
 * the app's preferences, starts LoginActivity and sends a what=1 message to the static mHandler.
 */
package com.teldefen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.teldefen.activity.LoginActivity;
import com.teldefen.base.ClientApp;

public class MyReceiver extends BroadcastReceiver {
	public static final String TAG = "MyReceiver";
	/**
	 * Must be assigned before an exit broadcast arrives; it gets what=1 after login has been
	 * started.
	 */
	public static Handler mHandler;

	@Override
	public void onReceive(final Context context, Intent intent) {
         String action = intent.getStringExtra("msg");
         if (action.equals("exit")) {
			UHelper.showToast(context, "您的账号已在别处登陆");
			Intent it = new Intent();
			// NEW_TASK is needed because a receiver's context is not an activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ClientApp.getMsp().edit().putBoolean("isLogin", false).commit();
			it.setClass(context, LoginActivity.class);
			context.startActivity(it);
			Message message = Message.obtain();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	}
}
