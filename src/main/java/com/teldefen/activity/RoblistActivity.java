/*
 * Shown after a claim succeeds, with the title "抢单成功". It keeps the "orderid" int extra, which
 * stays 0 if the extra is absent. The "look order" button opens OrderDetailActivity for that order
 * and closes this screen. The back arrow and the back key also close it.
 */
package com.teldefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;

public class RoblistActivity extends Activity {
	ImageButton back;
	
	private Button lookorder;
	private TextView mTitle;
	private int orderid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roblist);
		Subject.getInstance().add(this);
		Intent mIntent = getIntent();
		orderid  = mIntent.getIntExtra("orderid", orderid);
		back = (ImageButton) findViewById(R.id.ib_getback);
		lookorder = (Button) findViewById(R.id.lookorder);
		mTitle =(TextView) findViewById(R.id.tv_title);
		mTitle.setText("抢单成功");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lookorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent mIntent = new Intent(RoblistActivity.this, OrderDetailActivity.class);
				 // Appending "" turns the int into a String extra, so an id of 42 is sent as "42".
				 mIntent.putExtra("orderid", orderid+"");
				startActivity(mIntent);
				finish();
				
			}
		});
		
		final ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
		mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShowPopupWindow(RoblistActivity.this, mRight,0);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断按下的是否是后退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// After finish() the back key event is still passed to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
