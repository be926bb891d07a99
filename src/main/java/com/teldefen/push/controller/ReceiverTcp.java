/*
 * Runs a blocking receive loop on the shared TCP connection, reading one length-prefixed packet at
 * a time and acting on its type byte. Type 9 with value 1 stops the heartbeat and reconnect
 * timers, closes the connection and broadcasts an exit. Type 8 broadcasts a chat text. Type 3
 * decodes an order into a single Address reused across packets and answers through SendTcp.send.
 * The loop ends on end of stream, on an exit packet or on any exception.
 */
package com.teldefen.push.controller;

import android.content.Context;
import android.content.Intent;

import com.teldefen.Entity.Address;
import com.teldefen.push.mythread.TcpThread;
import com.teldefen.push.pack.NetTcpClient;
import com.teldefen.util.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//通过tcp接收服务器数据
public class ReceiverTcp {

	static InputStream inputStream;
	public static void ReceiveServerTCPSocket(Context context) {
		// Created once outside the loop, so fields a later packet does not set keep their values
		// from an earlier one.
		Address address=new Address();
			try {
				byte[] headBytes = new byte[4];
				while (true) {		
				// The stream is fetched again on each pass and wrapped in a fresh DataInputStream.
				// No bytes are lost by this, because DataInputStream adds no buffer of its own.
				inputStream = NetTcpClient.getNetWork().getInputStream();
				System.out.println("========开始等待接收服务器发送的数据");
				//按包头中的总长度读满一个包(一个包可能分几次到达,几个包也可能一次到达)
				DataInputStream in = new DataInputStream(inputStream);
				// read returns -1 when the server closes the stream. Reading the first byte alone
				// lets that case exit the loop instead of throwing EOFException from readFully.
				int x = in.read(headBytes, 0, 1);
				if (x < 1) {
					System.out.println("接收退出：" + x);
					break;
				}
				// headBytes now holds the 2 header bytes and the 2 length bytes. That length
				// counts the whole packet, including these 4 bytes.
				in.readFully(headBytes, 1, 3);
				System.out.println("========成功读取到数据");
				//接收数据包解包
				byte[] packet=new byte[Util.byte2int16(Util.subBytes(headBytes, 2, 2))];
				System.arraycopy(headBytes, 0, packet, 0, 4);
				in.readFully(packet, 4, packet.length - 4);
				
				String head=Util.Bytes2HexString(Util.subBytes(packet, 0, 2));
				int dataLength=Util.byte2int16(Util.subBytes(packet, 2, 2));
				int packageType=Util.subBytes(packet, 4, 1)[0];//包类型
							
				System.out.println("协议头："+head+
						"长度："+dataLength+
						"包类型："+packageType+"    CRC8:");
			
				// Packets with another header are dropped, but their bytes are already consumed,
				// so the next read starts at the following packet.
				if(head.equals("95CA")&&dataLength==packet.length){
					switch (packageType) {						
						case 9:
							//退出命令
							System.out.println("接收到退出包");
							
							//退出值 是 1-是，0-否
							int result=Util.subBytes(packet, 5, 1)[0];
							
							if(result==1){//同意退出清理timer
								
								System.out.println("退出包值为1");
								
								TcpThread.reconnectTimer.cancel();
								TcpThread.reconnectTimer=null;
								
								SendTcp.timer.cancel();
								SendTcp.timer=null;
								 
								NetTcpClient.getNetWork().close();
												
								Intent mIntent = new Intent("android.intent.action.EXIT_BROADCAST");
								mIntent.putExtra("msg", "exit");
								context.sendBroadcast(mIntent);
								
								// Returning rather than breaking ends the receive loop, since the
								// connection has just been closed.
								return;
							}
							
							// Any exit value other than 1 keeps the loop running.
							break;
							
						case 8:
							//普通消息类型							
							byte[] msgPac=Util.subBytes(packet, 5, packet.length-6);
							String str = new String(msgPac, "utf-8");
							
							System.out.println("====聊天内容=====>>>>" + str);
							Intent mIntent2 = new Intent();
							mIntent2.setAction("android.intent.action.EXCHANGE_BROADCAST");
							mIntent2.putExtra("msg", "msg");
							mIntent2.putExtra("message", str);
							context.sendBroadcast(mIntent2);
							
							break;		
															
						case 3:
							//包头：oprCode(1B) + category(1B) + orderId(4B) + nameLen(2B)
							if (packet.length < 14) {
								break;
							}
							byte[] DataPackage=Util.subBytes(packet, 5, packet.length-6);
							
							int opearteType=DataPackage[0];
							address.setOpearate(opearteType);

							int orderId=Util.byte2int(Util.subBytes(DataPackage,2,4));
							address.OrderID=orderId;
							
							int orderType=DataPackage[1];//订单类型
							address.Category=String.valueOf(orderType);
							
						    int NameLength=Util.byte2int16(Util.subBytes(DataPackage,6,2));//包名占的字节数
					
							System.out.println("操作类型："+opearteType+
											"OrderID:"+orderId+	
											"OrderType:"+orderType+
											"NameLength:"+NameLength);
							
							// Rejects a name length that runs past the payload. For example, a
							// 30-byte packet gives a 24-byte payload, so at most 16 name bytes fit
							// after the 8-byte header.
							if (NameLength < 0 || NameLength > DataPackage.length - 8) {
								break;
							}
							
							//名称+地址，以|分隔
							byte[] NameByte=Util.subBytes(DataPackage,8,NameLength);
							if(opearteType==1){
								String orderText = new String(NameByte, "utf-8");
								System.out.println("=========>>>>"+orderText);
                                String[] fields =orderText.split("\\|");
                                // At least seven '|' fields are needed, and split drops trailing
                                // empty fields from the count. A shorter text leaves the address
                                // fields from an earlier packet in place.
                                if (fields.length>6) {

                                //工单标题
                                    address.Title = fields[0];
                                System.out.println(address.Title);

                                //工单详细地址
                                    address.Address = fields[1] + "," + fields[2];
                                System.out.println(address.Address);
                                //地址备注
                                    address.ads = fields[2];
                                System.out.println(address.Category);
                                    // Category was just set by String.valueOf, so it is non-null
                                    // here and Time takes fields[3].
                                    if (address.Category != null) {
                                        //工单时间
                                        address.Time = fields[3];
                                    } else
                                        address.Time = "";
                                    //图标代码
                                    address.icon = fields[4];
                                    //客户坐标
                                    address.setX(fields[5]);
                                    address.setY(fields[6]);
                                }
								
							}
							
							// Every type-3 packet that passes both length checks reaches the reply
							// below, whatever its operation type.
							System.out.println(address.Time+"--"+address.Address+"--"+address.Time+"--"+address.icon+"--"+address.getX()+","+address.getY());
						
							//发送回客服：已收到
							SendTcp.send(context, address);	
							break;		

				    default:
				    	  break;
					}
				}
			}

			} catch (IOException e) {
				// Any exception ends the receive loop and returns, so the caller must start it
				// again to keep receiving.
				System.out.println("Recvice异常"+e);
				e.printStackTrace();
			} catch (Exception e) {
					e.printStackTrace();
			}
	}
}
