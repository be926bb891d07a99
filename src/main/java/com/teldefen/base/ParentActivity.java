/*
 * Base activity that gives subclasses an HTTP client and a background and text colour read from
 * preferences. It cancels this activity's requests when it is destroyed.
 */
package com.teldefen.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.teldefen.request.RFAsyncHttpClient;
import com.teldefen.util.UHelper;

public class ParentActivity extends FragmentActivity {
    protected RFAsyncHttpClient mHttpClient = new RFAsyncHttpClient();
	protected String color = null;
	protected String[] bg = new String[3];
	protected String[] textColor = new String[3];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The value is "r|g|b,r|g|b": the part before the comma fills bg and the part after fills
		// textColor. The default gives bg 255,255,255 and textColor 0,0,0. ClientApp.onCreate must
		// already have set msp, and a stored value must contain a comma.
		color = ClientApp.getMsp().getString("color", "255|255|255,0|0|0");
		String[] colors = color.split(",");
		bg = colors[0].split("\\|");
		textColor = colors[1].split("\\|");
	}

	@Override
	protected void onStart() {
		System.out.println();
		super.onStart();
	}

	@Override
	protected void onResume() {
		System.out.println();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Requests tied to this activity are cancelled before teardown, so their callbacks do not
		// run against a destroyed activity.
		cancelAllRequest();

		super.onDestroy();
	}

	/**
	 * 取消与当前Activity关联的网络请求
	 */
	protected void cancelAllRequest() {
		if (mHttpClient != null) {
			mHttpClient.cancelRequests(this, true);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	public boolean isNet() {
		return UHelper.isNetworkAvailable(this);
	}

}
