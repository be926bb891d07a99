package com.teldefen.Entity;

/**
 * 订单列表条目
 */
public class OrderAdapterBean {
	private String OrderID;
	private String ChannelName;
	private String Address;
	private String CreateDate;

	public String getOrderID() {
		return OrderID;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public String getAddress() {
		return Address;
	}

	public String getCreateDate() {
		return CreateDate;
	}
}
