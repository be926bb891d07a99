/*
 * Opens one static UDP socket on an ephemeral local port at class load; if creation fails, socket
 * stays null.
 */
package com.teldefen.push.controller;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

//使用Udp
public class SendUDP {	
	static DatagramSocket socket= null;

	static {
		try {
			socket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}// 本机上开一个端口用来发送信息
	}
	InetAddress serverAddress;

	public SendUDP(){
		
	}

}
