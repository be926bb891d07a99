package com.teldefen.Entity;

/**
 * 对账状态下的订单
 */
public class DifferentOrder {
	private Integer OrderID;
	private String ChannelName;
	private String CreateDate;
	private String FlagName;
	private int TotalPrice;

	public Integer getOrderID() {
		return OrderID;
	}

	public void setOrderID(Integer orderID) {
		this.OrderID = orderID;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		this.ChannelName = channelName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		this.CreateDate = createDate;
	}

	public void setFlagName(String flagName) {
		this.FlagName = flagName;
	}

	public int getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.TotalPrice = totalPrice;
	}
}
