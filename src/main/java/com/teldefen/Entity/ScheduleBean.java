package com.teldefen.Entity;

/**
 * 日程条目
 */
public class ScheduleBean {
	private String Dtime;
	private String Address;
	private String ChannelCode;
	private String DayDate;
	private String MinDate;
	private Integer OrderID;
	private int Provider;
	private int State;

	public String getDtime() {
		return Dtime;
	}

	public void setDtime(String dtime) {
		this.Dtime = dtime;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		this.Address = address;
	}

	public String getChannelCode() {
		return ChannelCode;
	}

	public void setChannelCode(String channelCode) {
		this.ChannelCode = channelCode;
	}

	public void setDayDate(String dayDate) {
		this.DayDate = dayDate;
	}

	public String getMinDate() {
		return MinDate;
	}

	public void setMinDate(String minDate) {
		this.MinDate = minDate;
	}

	public Integer getOrderID() {
		return OrderID;
	}

	public void setOrderID(Integer orderID) {
		this.OrderID = orderID;
	}

	public void setProvider(int provider) {
		this.Provider = provider;
	}

	public void setState(int state) {
		this.State = state;
	}
}
