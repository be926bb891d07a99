/*
 * Writes client packets to the shared TCP connection and keeps a local order table in step with
 * received orders. send stores or deletes an order through StuDBHelper, broadcasts the outcome and
 * returns a completion packet. sendConnectSuccess, sendSay and the heartbeat task each write one
 * packet built by ByteUtils. timer is public so the receive loop can cancel the heartbeat on exit.
 */
package com.teldefen.push.controller;

import android.content.Context;
import android.content.Intent;

import com.teldefen.Entity.Address;
import com.teldefen.push.byteutil.ByteUtils;
import com.teldefen.push.pack.NetTcpClient;
import com.teldefen.sql.StuDBHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

//通过tcp向服务器发送数据
public class SendTcp {
	private static final String DATABASE_NAME = "OrderSqlite.db";
	/**
	 * Action of the result broadcast sent by send.
	 */
	static String DYNAMICACTION="com.shangmele";
	public static Timer timer = null;
	public static void send(Context context,Address address) {
		try {
			System.out.println("发送完成包====》》》》");
			StuDBHelper stuDBHelper =new StuDBHelper(context, DATABASE_NAME, null, 1);
	        stuDBHelper.creatdb(context);
	        Boolean isSuccess=false;
			int type=0;
			// A new order (operation 1, not yet stored) is inserted and gives type 1. An order
			// that is already stored counts as success with type 0. Any other operation deletes
			// the order with type 0. A null address reports failure with type 0.
			if(address!=null){
				if(address.getOpearate()==1){
    	            if(stuDBHelper.searchdb(context, address)){
		    			isSuccess=true;
		    			type=0;
	    	        }else{
	    	           isSuccess= stuDBHelper.insertdb(context, address);
	    	           type=1;
	    	        }
				}else{
					isSuccess=stuDBHelper.deletedb(context, address);
					type=0;
				}
			}
			
			// The broadcast goes out before the completion packet, so it is sent even if the
			// socket write then fails.
			Intent mIntent = new Intent();// 广播处理结果
			mIntent.setAction(DYNAMICACTION);
			mIntent.putExtra("type", type);
			context.sendBroadcast(mIntent);	
			
            // Each write wraps the stream in a new buffer and flushes it. The buffer is not
            // closed, because closing it would also close the socket's stream.
            BufferedOutputStream writer = new BufferedOutputStream(NetTcpClient.getNetWork().getOutputStream());
            writer.write(ByteUtils.sendOver(isSuccess));//完成包
            writer.flush();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		 
		
	}	
	
	public static void sendConnectSuccess(){
		try {
			System.out.println("======发送声明包");
			BufferedOutputStream writer = new BufferedOutputStream(NetTcpClient.getNetWork().getOutputStream());
			writer.write(ByteUtils.sendConnectSuccess());
			writer.flush();
			System.out.println("======发送完成");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void sendHeardServer(final String type){
		// The new Timer replaces the static field that ReceiverTcp cancels when it gets an exit
		// packet.
		timer = new Timer();
        TimerTask tTask = new TimerTask() {
            public void run() {
                try {
            	        System.out.println("开始发送心跳包");
            		
        	            BufferedOutputStream writer = new BufferedOutputStream(NetTcpClient.getNetWork().getOutputStream());
        	            writer.write(ByteUtils.heartData(type));//心跳包
        	            writer.flush();  
        	            System.out.println("======心跳发送完成");
                } catch (Exception e) {
                	System.out.println("心跳"+ e.getMessage());
                	e.printStackTrace();
                }
            }
        };
       
        timer.schedule(tTask, 1000,1000*60*5); //延时1秒，并每5分钟执行一次

	}
	
	public static void sendSay(Object obj){
		try {
			System.out.println("======发送消息");
			BufferedOutputStream writer = new BufferedOutputStream(NetTcpClient.getNetWork().getOutputStream());
			// obj must be non-null, and its toString text becomes the message body.
			System.out.println(obj.toString());
			writer.write(ByteUtils.MessageData(obj.toString()));
			writer.flush();
			System.out.println("======消息发送完成");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
