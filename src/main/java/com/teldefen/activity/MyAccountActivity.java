/*
 * Shows the logged-in user's wallet balance. On creation it registers with Subject for
 * network-state callbacks, requests the balance for the session user's member ID, and wires up the
 * back button and a popup menu. When the network returns, the callback hides the error banner and
 * asks for the balance again; the net listener is removed in onDestroy.
 */
package com.teldefen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldefen.R;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import org.apache.http.Header;

/**
 * 我的账户
 */
public class MyAccountActivity extends ParentActivity implements
		View.OnClickListener,NetWorkStateListener {

	/** 返回 */
	private ImageButton ivGetBack;
	/** 我的钱包余额 */
	private TextView tvAccount;
	/** 我的钱包余额标题 */
	private TextView tvAccountTitle;
	String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		// Both registrations use the shared Subject instance; the net listener is what drives
		// netState.
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);
		getSelfMoney();
		initView();

        // The banner is shown only for the state at creation time; later changes arrive through
        // netState.
        if (!UHelper.isNetworkAvailable(this)) {
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
        }
	}

	/**
	 * 查询
	 */
	private void getSelfMoney() {

		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		params.put("Eid", SessionManager.getInstance().getUser().getMemberID());

		mHttpClient.get(this, RUrl.SELF_BALANCE,
				params, new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JsonUtils response) {
						if (response.getState() == 1) {
							// Data is read as a number and shown with a yuan sign, e.g. 12.5
							// becomes "¥12.5".
							double account = response.getDouble("Data");

							tvAccount.setText("¥" + account);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String response, Throwable error) {
						Toast.makeText(MyAccountActivity.this, "查询失败！",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	private void initView() {
		ivGetBack = (ImageButton) findViewById(R.id.ib_getback);
		ivGetBack.setOnClickListener(this);
		tvAccountTitle = (TextView) findViewById(R.id.tv_title);
		tvAccountTitle.setText("我的账户");
		tvAccount = (TextView) findViewById(R.id.tv_my_account);
		final ImageView mRight = (ImageView)findViewById(R.id.iv_other_right);
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShowPopupWindow(MyAccountActivity.this,mRight,99);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only the back button is routed here; the right-hand icon has its own listener.
		switch (view.getId()) {
		case R.id.ib_getback:
			finish();
			break;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Subject.getInstance().removeNetListener(this);
    }

    @Override
    public void netState(int flag) {
        // Flag 0 shows the offline banner; flag 1 hides it and reloads the balance; other values
        // change nothing.
        if (flag == 0) {
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
        } else if (flag == 1) {
            findViewById(R.id.net_error).setVisibility(View.GONE);
            getSelfMoney();
        }
    }
}
