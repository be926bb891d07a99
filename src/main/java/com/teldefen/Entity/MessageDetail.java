package com.teldefen.Entity;

/**
 * 一条聊天消息
 */
public class MessageDetail {
	private Integer EID;
	private String Name;
	private String Message;
	private String Time;

	public Integer getEID() {
		return EID;
	}

	public String getName() {
		return Name;
	}

	public String getMessage() {
		return Message;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		this.Time = time;
	}
}
