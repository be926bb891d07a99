/*
 * A chat-style message screen that shows the shared Finals.msgList through MessageAdapter. Typed
 * text is sent by broadcasting a JSON payload to receivers inside this app's package. When Subject
 * calls refushUi, the list is refreshed and scrolls to the newest message. The activity registers
 * push, lifecycle and network listeners in onCreate and removes all three in onDestroy. initViews
 * must run before initData, which uses the views that initViews finds.
 */
package com.teldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.apapter.MessageAdapter;
import com.teldefen.base.Finals;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.SessionManager;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.NotifyListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends ParentActivity implements NotifyListener,NetWorkStateListener {
	public static Handler mHandler;
	private TextView mSend;
	private TextView mTitle;
	private ImageView mMenu;
	private ImageButton mBack;
	private MessageAdapter mAdapter;
	private ListView mListView;
	private EditText mInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		Subject.getInstance().addPushListener(this);
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);
		initViews();
		initData();
		if(!UHelper.isNetworkAvailable(this)){
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mSend = (TextView) findViewById(R.id.tv_send_msg);
		mMenu = (ImageView) findViewById(R.id.iv_other_right);
		mBack = (ImageButton) findViewById(R.id.ib_getback);
		mInput = (EditText) findViewById(R.id.et_input_msg);
		mListView = (ListView) findViewById(R.id.lv_show_msg);
	}

	private void initData() {
		mTitle.setText(R.string.exchange_title);
		mMenu.setOnClickListener(selfListener);
		mBack.setOnClickListener(selfListener);
		mSend.setOnClickListener(selfListener);
		// The adapter wraps Finals.msgList itself, so entries added to that shared list appear
		// after refushUi notifies it.
		mAdapter = new MessageAdapter(Finals.msgList, ExchangeActivity.this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * One listener serves the back, menu and send views and dispatches on the clicked view's ID.
	 */
	OnClickListener selfListener = new OnClickListener(){
		@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_getback:
					finish();
					break;
				case R.id.iv_other_right:
					new ShowPopupWindow(ExchangeActivity.this, mMenu, 1);
					break;
				case R.id.tv_send_msg:
					// The input is trimmed before both checks and before sending. Empty text shows
					// a toast, 201 or more characters after trimming shows another toast, and
					// anything else is sent.
					if(!mInput.getText().toString().trim().isEmpty()){
					if(mInput.getText().toString().trim().length()>200){
						UHelper.showToast(ExchangeActivity.this, "发送内容不能超过200字");
					}else{
						sendMsg(mInput.getText().toString().trim());
					}
					}else{
						UHelper.showToast(ExchangeActivity.this, "不能发送空消息");
					}
					break;
				}
			}
		};
	
	/**
	 * Builds an object holding Eid, Name and Message from the session user and the text, then
	 * broadcasts it as a string extra. setPackage limits delivery to receivers in this app. The
	 * message is not added to the list here, and the input is cleared right after the broadcast
	 * whether or not anything receives it.
	 */
	protected void sendMsg(String message) {
		JSONObject js = new JSONObject();
		try {
			js.put("Eid", SessionManager.getInstance().getUser().getMemberID());
			js.put("Name", SessionManager.getInstance().getUser().getRealName());
			js.put("Message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction("send.message");
		intent.setPackage(getPackageName());
		intent.putExtra("message", js.toString());
		sendBroadcast(intent);
		mInput.setText("");
	}

	/**
	 * Subject calls this on a push; after notifying the adapter, it selects the last row so the
	 * newest message is visible.
	 */
	@Override
	public void refushUi() {
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mAdapter.getCount()-1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Subject.getInstance().removePushListener(this);
		Subject.getInstance().removeNetListener(this);
		Subject.getInstance().remove(this);
	}

	@Override
	public void netState(int flag) {
		// Only the banner is toggled here; nothing is refetched because the list reads the shared
		// message list.
		if(flag==0){
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}else if(flag==1){
			findViewById(R.id.net_error).setVisibility(View.GONE);
		}
		
	}
}
