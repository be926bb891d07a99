package com.teldefen.Entity;

import java.util.List;

/**
 * 订单详情
 */
public class OrderResponseBean {
	private String X;
	private String Y;
	private String ContactTel;
	private String ChannelName;
	private String AppointmentTime;
	private String Address;
	private String MoreDetail;
	private String Images;
	private List<ShoppingCarBean> ShoppingCar;
	private Integer State;
	private int OrderID;
	private String OrderCode;
	private String Mobile;
	private String Type;
	private String PChannelCode;

	public String getX() {
		return X;
	}

	public String getY() {
		return Y;
	}

	public String getContactTel() {
		return ContactTel;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public String getAppointmentTime() {
		return AppointmentTime;
	}

	public String getAddress() {
		return Address;
	}

	public String getMoreDetail() {
		return MoreDetail;
	}

	public String getImages() {
		return Images;
	}

	public List<ShoppingCarBean> getShoppingCar() {
		return ShoppingCar;
	}

	public Integer getState() {
		return State;
	}

	public int getOrderID() {
		return OrderID;
	}

	public String getOrderCode() {
		return OrderCode;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getType() {
		return Type;
	}

	public String getPChannelCode() {
		return PChannelCode;
	}
}
