package com.teldefen.Entity;

/**
 * 工程师证件
 */
public class InfoDetails {
	private String Description;
	private String CreateDate;
	private String Address;
	private String SmallImage;

	public String getDescription() {
		return Description;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public String getAddress() {
		return Address;
	}

	public String getSmallImage() {
		return SmallImage;
	}
}
