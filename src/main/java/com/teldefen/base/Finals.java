/*
 * Holds shared, mutable static settings: the home tab style, module id, order type names, TCP
 * server address and ports, the TCP packet header marker, and a list of network messages not yet
 * parsed.
 */
package com.teldefen.base;

import com.teldefen.Entity.MessageDetail;

import java.util.ArrayList;
import java.util.List;

public class Finals {
	public static int SHOUYE_STATE_TAB_STYPE = 1;
    public static int ModuleID = 0; 
    public static String[] OrderType = {"上门开换锁","上门家政","上门维修","上门搬家","上门跑腿","上门美容"};
    public static String ServerAddress = "";                   	//IP地址
    public static int PORT = 7509;                                 //端口号
    public static int SEND_MSG = 7511;							//发送消息
    public static int DATA_REQ_PORT = 7510;
    public static String CHECK_HEAD = "CA95";    				//TCP解析包头部样式
    
 	//网络未解析包
  	public static List<MessageDetail> msgList = new ArrayList<MessageDetail>();
}
