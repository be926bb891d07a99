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
		dataLength[0]=(byte)28;
		byte[] dataType=new byte[1];//包数据包类型
		byte[] dataEid=Util.intToBytes2(User.getEid()); //用户登录ID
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
	public static <T> T getUdpData(byte[] ss){
		return null;
	}
	
	//工单处理完成包
	public static byte[] sendOver(Boolean isSuccess){
		byte[] data1=Util.hexString2Bytes("95CA");	
		System.out.println(data1.length);//协议头
		byte[] data2=new byte[2];
		data2[0]=(byte)0x07;	//数据包总长度
	   //数据包类型
		byte[] data3={4};
		System.out.println(data3.length);
		
		byte[] data4=new byte[1];  //操作类型
		if(isSuccess){
			data4[0]=(byte)1;
		}else{
			data4[0]=(byte)0;
		}
		
		System.out.println(data4.length);
	   // 每条数据截至标志
		byte[] data5={6};
		System.out.println(data5.length);
		
		byte[] data01=ArrayUtils.addAll(data1,data2);
		byte[] data02=ArrayUtils.addAll(data01,data3);
		byte[] data03=ArrayUtils.addAll(data02,data4);
		return ArrayUtils.addAll(data03, data5);
	}
	
	//建立tcp连接后客户端向服务器发送的声明反馈数据包
	public static byte[] sendConnectSuccess(){
		byte[] data1=Util.hexString2Bytes("95CA");	//协议头
		byte[] data2=new byte[2];	//数据包总长度
		data2[0]=(byte)0x0A;
		byte[] data3={8};//数据包类型
		byte[] data4= Util.intToBytes2(User.getEid());//用户id
		byte[] data5={9};//闭包
		byte[] data01=ArrayUtils.addAll(data1,data2);
		byte[] data02=ArrayUtils.addAll(data01,data3);
		byte[] data03=ArrayUtils.addAll(data02,data4);
		return ArrayUtils.addAll(data03, data5);
	}
	
	//未实现，始终返回null
	public static byte[] addShell(byte[] recData){
		return null;
	}
	
	//未实现，始终返回null
	public static byte[] removeShell(byte[] data3){
		return null;
	}

    public static byte[] MessageData(String str){
        byte[] data1=Util.hexString2Bytes("95CA");	//协议头
        byte[] data3={7};//数据包类型
        byte[] data4=str.getBytes();//包体
        byte[] data2= Util.short2Byte((short)(data4.length+6));//总长度
        System.out.println("总长度"+data2.length);
        System.out.println("包体"+data4.length);
        byte[] data5={(byte)(data4.length+5)};//闭包
        byte[] data01=ArrayUtils.addAll(data1,data2);
        byte[] data02=ArrayUtils.addAll(data01,data3);
        byte[] data03=ArrayUtils.addAll(data02,data4);
        return ArrayUtils.addAll(data03, data5);
    }



}
