/*
 * Static fields holding the user id that outgoing packets read.
 */
package com.teldefen.push.byteutil;

//用户类
public class User {

	public static int eid;
	
	public static int getEid() {
		return eid;
	}
	public static void setEid(int eid) {
		User.eid = eid;
	}

	//用户模块
	public static String Module;
	
}
