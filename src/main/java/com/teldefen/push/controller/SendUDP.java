package com.teldefen.push.controller;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

//使用Udp
public class SendUDP {	
	static DatagramSocket ds1= null;

	static {
		try {
			ds1 = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}// 本机上开一个端口用来发送信息
	}
	InetAddress serverAddress;

	public SendUDP(){
		
	}

}
