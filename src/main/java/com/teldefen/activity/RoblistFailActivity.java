/*
 * Shows the failed-claim screen with the title "抢单失败". Its back button closes the screen, and the
 * right-hand icon opens the shared popup menu anchored to that icon. It keeps no order data and
 * makes no requests.
 */
package com.teldefen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;

public class RoblistFailActivity extends Activity {
	ImageButton back;
	
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roblist_fail);
		// The activity registers with Subject but has no onDestroy override to remove that
		// registration.
		Subject.getInstance().add(this);
		back = (ImageButton) findViewById(R.id.ib_getback);
		mTitle =(TextView) findViewById(R.id.tv_title);
		mTitle.setText("抢单失败");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
		mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShowPopupWindow(RoblistFailActivity.this, mRight,0);
			}
		});
	}

}
