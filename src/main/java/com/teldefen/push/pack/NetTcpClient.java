package com.teldefen.push.pack;

import com.teldefen.base.Finals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

//与推送服务器的tcp连接（全局唯一）
public class NetTcpClient {

	private static Socket socket;

	//取得连接：没有或已关闭时新建
	public static synchronized Socket getNetWork() throws IOException {
		if (socket == null || socket.isClosed()) {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(Finals.ServerAddress, Finals.PORT), 10000);
			socket = s;
		}
		return socket;
	}
}
