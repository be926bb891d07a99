package com.teldefen.push.mythread;

import android.content.Context;

import com.teldefen.push.byteutil.User;
import com.teldefen.push.controller.ReceiverTcp;
import com.teldefen.push.controller.SendTcp;
import com.teldefen.push.pack.NetTcpClient;

import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

//tcp连接线程：连接、声明、心跳，然后接收服务器数据直到连接断开
public class TcpThread extends Thread {

	//连接失败时每5秒重连一次；连接存在期间不为null
	public static Timer reconnectTimer;
	private Context context;

	public TcpThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		final Socket[] socket = new Socket[1];
		final CountDownLatch latch = new CountDownLatch(1);
		Timer timer = new Timer();
		reconnectTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					socket[0] = NetTcpClient.getNetWork();
					cancel();
					latch.countDown();
				} catch (IOException e) {
					System.out.println("tcp连接失败，5秒后重试：" + e);
				}
			}
		}, 0, 5000);
		try {
			latch.await();
		} catch (InterruptedException e) {
			timer.cancel();
			return;
		}

		SendTcp.sendConnectSuccess();
		SendTcp.sendHeardServer(User.Module);
		ReceiverTcp.ReceiveServerTCPSocket(context);

		//连接已断开：停止心跳，关闭连接，下次重新建立
		System.out.println("tcp连接结束");
		if (SendTcp.timer != null) {
			SendTcp.timer.cancel();
			SendTcp.timer = null;
		}
		timer.cancel();
		if (reconnectTimer == timer) {
			reconnectTimer = null;
		}
		try {
			socket[0].close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
