package com.teldefen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.teldefen.base.ClientApp;
import com.teldefen.base.Finals;
import com.teldefen.push.byteutil.User;
import com.teldefen.push.controller.SendTcp;
import com.teldefen.push.mythread.TcpThread;

//推送服务：保持与推送服务器的tcp连接，发送聊天消息
public class ServerHeartService extends Service {

	private TcpThread mTcpThread;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both receivers live as long as the service and are unregistered in onDestroy. The action
		// strings must match what the senders broadcast.
		registerReceiver(sendReceiver, new IntentFilter("send.message"));
		registerReceiver(clockReceiver, new IntentFilter("ELITOR_CLOCK"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startTcp();
		// START_STICKY asks the system to recreate the service after it is killed, and that call
		// runs startTcp again.
		return START_STICKY;
	}

	//读取登录信息，没有连接线程在运行时启动一个
	private synchronized void startTcp() {
		// The login values are reread on every call, so a new login takes effect the next time a
		// connection thread starts.
		Finals.ServerAddress = ClientApp.getMsp().getString("IP", "");
		User.setEid(ClientApp.getMsp().getInt("userId", 0));
		User.Module = ClientApp.getMsp().getString("type", "A");
		// At most one connection thread runs at a time. Because the method is synchronized,
		// onStartCommand and the clock receiver cannot both start one.
		if (mTcpThread == null || !mTcpThread.isAlive()) {
			mTcpThread = new TcpThread(getApplicationContext());
			mTcpThread.start();
		}
	}

	//聊天消息：在子线程中发送
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String message = intent.getStringExtra("message");
			if (message != null) {
				// Sending runs on its own thread so onReceive returns at once. A broadcast without
				// a "message" extra is dropped.
				new Thread() {
					@Override
					public void run() {
						SendTcp.sendSay(message);
					}
				}.start();
			}
		}
	};

	//定时检查：连接已结束且仍在登录状态时重新连接
	private BroadcastReceiver clockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ClientApp.getMsp().getBoolean("isLogin", false)) {
				startTcp();
			}
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(sendReceiver);
		unregisterReceiver(clockReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
