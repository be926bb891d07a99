/*
 * Builds the byte packets the client writes to the TCP server. Each builder joins parts with
 * ArrayUtils.addAll in a fixed order: the header bytes from "95CA", a two-byte total length, a
 * one-byte packet type, a payload and one trailing byte. The user id comes from User.getEid, and
 * the heartbeat's coordinates come from the session's stored location.
 */
package com.teldefen.push.byteutil;

import com.teldefen.base.SessionManager;
import com.teldefen.util.Util;

import org.apache.commons.lang.ArrayUtils;

//数据包共通添加协议头与CRC8值
public class ByteUtils {
	
	//客户端发给服务器的心跳包
	public static byte[] heartData(String type){
		byte[] dataHead=Util.hexString2Bytes("95CA"); //协议头
		byte[] dataLength=new byte[2];//总长度
		// Only the first length byte is set and the second stays 0. This constant has to be kept
		// equal to the sum of the parts appended below whenever they change.
		dataLength[0]=(byte)28;
		byte[] dataType=new byte[1];//包数据包类型
		byte[] dataEid=Util.intToBytes2(User.getEid()); //用户登录ID
		// Only the first character of type is encoded, so an empty string throws
		// StringIndexOutOfBoundsException.
		byte[] dataModule=Util.charToBytes(type.charAt(0));//模块
		System.out.println("Module:"+type.charAt(0));
		byte[] dataX=Util.doubleToBytes(SessionManager.getInstance().getBDLocation().getLongitude());//X坐标 经度
		byte[] dataY=Util.doubleToBytes(SessionManager.getInstance().getBDLocation().getLatitude());//Y坐标 纬度
		byte[] dataCRC8={27};
		byte[] data01=ArrayUtils.addAll(dataHead,dataLength);
		byte[] data02=ArrayUtils.addAll(data01,dataType);
		byte[] data03=ArrayUtils.addAll(data02,dataEid);
		byte[] dataAdd=ArrayUtils.addAll(data03,dataModule);
		byte[] data04=ArrayUtils.addAll(dataAdd,dataX);
		byte[] data05=ArrayUtils.addAll(data04, dataY);
		byte[] data=ArrayUtils.addAll(data05,dataCRC8);
		
		System.out.println(data.length);
		return data;	
	}

	//未实现，始终返回null
	public static <T> T getUdpData(byte[] data){
		return null;
	}
	
	//工单处理完成包
	public static byte[] sendOver(Boolean isSuccess){
		byte[] dataHead=Util.hexString2Bytes("95CA");	
		System.out.println(dataHead.length);//协议头
		byte[] dataLength=new byte[2];
		// 7 matches the parts: 2 header + 2 length + 1 type + 1 result + 1 end byte.
		dataLength[0]=(byte)0x07;	//数据包总长度
	   //数据包类型
		byte[] dataType={4};
		System.out.println(dataType.length);
		
		byte[] dataResult=new byte[1];  //操作类型
		// isSuccess is a Boolean, so a null argument throws NullPointerException when unboxed
		// here.
		if(isSuccess){
			dataResult[0]=(byte)1;
		}else{
			dataResult[0]=(byte)0;
		}
		
		System.out.println(dataResult.length);
	   // 每条数据截至标志
		byte[] dataEnd={6};
		System.out.println(dataEnd.length);
		
		byte[] data01=ArrayUtils.addAll(dataHead,dataLength);
		byte[] data02=ArrayUtils.addAll(data01,dataType);
		byte[] data03=ArrayUtils.addAll(data02,dataResult);
		return ArrayUtils.addAll(data03, dataEnd);
	}
	
	//建立tcp连接后客户端向服务器发送的声明反馈数据包
	public static byte[] sendConnectSuccess(){
		byte[] dataHead=Util.hexString2Bytes("95CA");	//协议头
		byte[] dataLength=new byte[2];	//数据包总长度
		dataLength[0]=(byte)0x0A;
		byte[] dataType={8};//数据包类型
		byte[] dataEid= Util.intToBytes2(User.getEid());//用户id
		byte[] dataEnd={9};//闭包
		byte[] data01=ArrayUtils.addAll(dataHead,dataLength);
		byte[] data02=ArrayUtils.addAll(data01,dataType);
		byte[] data03=ArrayUtils.addAll(data02,dataEid);
		return ArrayUtils.addAll(data03, dataEnd);
	}
	
	//未实现，始终返回null
	public static byte[] addShell(byte[] recData){
		return null;
	}
	
	//未实现，始终返回null
	public static byte[] removeShell(byte[] data){
		return null;
	}

    public static byte[] MessageData(String str){
        byte[] dataHead=Util.hexString2Bytes("95CA");	//协议头
        byte[] dataType={7};//数据包类型
        byte[] dataBody=str.getBytes();//包体
        // The length counts the whole packet: 2 header + 2 length + 1 type + body + 1 end, hence
        // body+6. A 10-byte body gives 16, and the end byte below is 15. The body uses the
        // platform default charset, so the count is in bytes, not characters.
        byte[] dataLength= Util.short2Byte((short)(dataBody.length+6));//总长度
        System.out.println("总长度"+dataLength.length);
        System.out.println("包体"+dataBody.length);
        byte[] dataEnd={(byte)(dataBody.length+5)};//闭包
        byte[] data01=ArrayUtils.addAll(dataHead,dataLength);
        byte[] data02=ArrayUtils.addAll(data01,dataType);
        byte[] data03=ArrayUtils.addAll(data02,dataBody);
        return ArrayUtils.addAll(data03, dataEnd);
    }



}
