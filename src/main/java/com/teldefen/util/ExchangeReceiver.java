/*
 * Broadcast receiver that reads a JSON message batch from the message extra and appends its
 * MessageDetail rows to the shared Finals.msgList. When the batch's session id differs from the
 * last one seen, it first adds a separator row. It then has Subject tell listeners to refresh.
 */
package com.teldefen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.teldefen.Entity.MessageDetail;
import com.teldefen.Entity.MessageList;
import com.teldefen.base.Finals;

import java.util.ArrayList;
import java.util.List;

public class ExchangeReceiver extends BroadcastReceiver {
	public static final String TAG = "MyReceiver";
	/**
	 * Static, so it is shared by all receiver instances and tracks the last session across
	 * broadcasts.
	 */
	public static String lastSessionId="";
	List<MessageDetail> time = new ArrayList<MessageDetail>();
	@Override
	public void onReceive(final Context context, Intent intent) {
         String action = intent.getStringExtra("msg");
         if (action.equals("msg")) {
        	String message = intent.getStringExtra("message");
			Gson gson = new Gson();
			MessageList mlist = gson.fromJson(message, MessageList.class);
			mlist.getSessionID();
			// Example: last id empty, batch with session S adds one row whose time is S, then the
			// messages; a second batch with S adds only its messages.
			if(!lastSessionId.equals(mlist.getSessionID())){
				// The list is reused per instance, so clearing it keeps exactly one new separator
				// row.
				time.clear();
				MessageDetail timeRow = new MessageDetail();
				lastSessionId = mlist.getSessionID();
				timeRow.setTime(mlist.getSessionID());
				time.add(timeRow);
				Finals.msgList.addAll(time);
			}
			Finals.msgList.addAll(mlist.getMessages());
			Subject.getInstance().notifyMain();
		}
	}
}
