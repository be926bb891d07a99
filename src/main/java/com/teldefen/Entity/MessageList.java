package com.teldefen.Entity;

import java.util.List;

/**
 * 推送的聊天消息
 */
public class MessageList {
	private String SessionID;
	private List<MessageDetail> Messages;

	public String getSessionID() {
		return SessionID;
	}

	public List<MessageDetail> getMessages() {
		return Messages;
	}
}
