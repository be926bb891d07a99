package com.teldefen.Entity;

/**
 * 推送的工单,存于本地表 OrderList
 */
public class Address {
	public int OrderID;
	public String Category;
	public String Title;
	public String Address;
	// 地址备注
	public String ads;
	public String Time;
	// 图标代码
	public String icon;
	private String X;
	private String Y;
	// 操作类型: 1 新工单, 0 移除
	private int opearate;

	public int getOpearate() {
		return opearate;
	}

	public void setOpearate(int opearate) {
		this.opearate = opearate;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCategory() {
		return Category;
	}

	public void setCategory(String category) {
		Category = category;
	}

	public int getOrderID() {
		return OrderID;
	}

	public void setOrderID(int orderID) {
		OrderID = orderID;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getX() {
		return X;
	}

	public void setX(String x) {
		X = x;
	}

	public String getY() {
		return Y;
	}

	public void setY(String y) {
		Y = y;
	}
}
