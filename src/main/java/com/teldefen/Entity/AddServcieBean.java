package com.teldefen.Entity;

/**
 * 可添加的产品
 */
public class AddServcieBean {
	private String Product;
	private String Spec;
	private String SKU;
	private int Price;

	public String getProduct() {
		return Product;
	}

	public void setProduct(String product) {
		this.Product = product;
	}

	public void setSpec(String spec) {
		this.Spec = spec;
	}

	public String getSKU() {
		return SKU;
	}

	public void setSKU(String sku) {
		this.SKU = sku;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int price) {
		this.Price = price;
	}
}
