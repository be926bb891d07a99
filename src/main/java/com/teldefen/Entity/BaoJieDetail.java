package com.teldefen.Entity;

/**
 * 渠道价格
 */
public class BaoJieDetail {
	private String ChannelCode;
	private int ChannelID;
	private String ChannelName;
	private Integer Price;
	private String TimeDuration;
	private String Unit;
	private String Image;

	public String getChannelCode() {
		return ChannelCode;
	}

	public void setChannelCode(String channelCode) {
		this.ChannelCode = channelCode;
	}

	public void setChannelID(int channelID) {
		this.ChannelID = channelID;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		this.ChannelName = channelName;
	}

	public Integer getPrice() {
		return Price;
	}

	public void setPrice(Integer price) {
		this.Price = price;
	}

	public String getTimeDuration() {
		return TimeDuration;
	}

	public void setTimeDuration(String timeDuration) {
		this.TimeDuration = timeDuration;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		this.Unit = unit;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		this.Image = image;
	}
}
