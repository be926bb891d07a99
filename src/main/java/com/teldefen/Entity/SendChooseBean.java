package com.teldefen.Entity;

/**
 * 提交的服务及数量
 */
public class SendChooseBean {
	private String ChannelCode;
	private int Number;

	public String getChannelCode() {
		return ChannelCode;
	}

	public void setChannelCode(String channelCode) {
		this.ChannelCode = channelCode;
	}

	public int getNumber() {
		return Number;
	}

	public void setNumber(int number) {
		this.Number = number;
	}
}
