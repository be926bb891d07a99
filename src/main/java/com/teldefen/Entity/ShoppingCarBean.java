package com.teldefen.Entity;

/**
 * 订单费用明细
 */
public class ShoppingCarBean {
	private int ProductID;
	private String ProductName;
	private Double ProductPrice;

	public int getProductID() {
		return ProductID;
	}

	public String getProductName() {
		return ProductName;
	}

	public Double getProductPrice() {
		return ProductPrice;
	}
}
