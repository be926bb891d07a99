package com.teldefen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化广播: 通知各页面网络状态(1 有网, 0 无网)
 */
public class NetChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This runs for every connectivity broadcast, so observers can get the same state more
		// than once.
		Subject.getInstance().notifyNetChange(UHelper.isNetworkAvailable(context) ? 1 : 0);
	}
}
