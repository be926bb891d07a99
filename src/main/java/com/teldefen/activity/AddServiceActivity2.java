/*
 * Lets the user pick a glass-cleaning area in square metres and adds it to the order given by the
 * "orderId" extra. area starts at 10, which is also its floor: the minus button only acts above
 * 10, and the displayed price is always area × 14. Confirming sends the channel code "HAB-" plus
 * the area to the shopping-car endpoint, which on state 1 returns result code 1111 and finishes. A
 * scanned "code|name" string can also be confirmed in a popup and sent by
 * sendEnsureResultToServer. getMessage loads the "HAB" products for the stored city into mList on
 * create and again when the network returns.
 */
package com.teldefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.Entity.BaoJieDetail;
import com.teldefen.R;
import com.teldefen.base.ClientApp;
import com.teldefen.base.ParentActivity;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.MipcaActivityCapture;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 增加服务
 */

public class AddServiceActivity2 extends ParentActivity implements
		View.OnClickListener, NetWorkStateListener {

	private ImageView mRight;
	private ImageButton mBack;
	private TextView mTitle, mServiceType, mEnsureChoose, mAdd, mMin, mMoney,
			mArea;
	private TextView mSaoMa;
	// 扫描跳转Activity RequestCode
	private static final int SCANNING_REQUEST_CODE = 1;
	private String ChannelCode;
	private Integer mOrderID;
	// 擦玻璃面积
	private int area = 10;

	/**
	 * Filled by getMessage with the HAB channel's products; each successful response replaces its
	 * contents.
	 */
	private List<BaoJieDetail> mList = new ArrayList<BaoJieDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_service);
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);
		// getIntExtra gives 0 when the caller passed no "orderId".
		mOrderID = getIntent().getIntExtra("orderId", 0);
		getMessage();
		initViews();
		if (!UHelper.isNetworkAvailable(this))
			// 无网络
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);

	}

	private void getMessage() {
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(AddServiceActivity2.this);
		// CityID is read from ClientApp.getMsp() with a default of 0.
		params.put("CityID",
				ClientApp.getMsp().getInt("CityID", 0));
		params.put("ChannelCode", "HAB");
		mHttpClient.get(AddServiceActivity2.this, "http://203.0.113.1/api/Product/GetPByChannelCode",
				params, new RequestCallBack(AddServiceActivity2.this) {

					@Override
					public void onStart(String msg) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils data) {
						if (data.getState() == 1) {
							JSONArray JA = data.getJSONArray("Data");
							int len = JA.length();

							// Cleared first, so a repeat call after a reconnect replaces the list
							// instead of duplicating it.
							mList.clear();
							for (int i = 0; i < len; i++) {
								BaoJieDetail bjd = new BaoJieDetail();
								JSONObject jo = JA.optJSONObject(i);
								bjd.setChannelCode(jo.optString("ChannelCode"));
								bjd.setChannelID(jo.optInt("ChannelID"));
								bjd.setChannelName(jo.optString("ChannelName"));
								bjd.setPrice(jo.optInt("Price"));
								bjd.setTimeDuration(jo.optString("TimeDuration"));
								bjd.setUnit(jo.optString("Unit"));
								mList.add(bjd);
								
							}
							
							System.out.println();

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						System.out.println();

					}
				});

	}

	private void initViews() {
		// 右侧听筒
		mRight = (ImageView) findViewById(R.id.iv_other_right);

		// 返回按钮
		mBack = (ImageButton) findViewById(R.id.ib_getback);

		// 标题
		mTitle = ((TextView) findViewById(R.id.tv_title));

		mServiceType = ((TextView) findViewById(R.id.tv_choose_type));

		mTitle.setText("擦玻璃面积及价格");

		mServiceType.setText("请选择擦玻璃面积");

		mSaoMa = (TextView) findViewById(R.id.tv_qusaoma);

		mEnsureChoose = (TextView) findViewById(R.id.tv_ensure_choose);

		// 显示加减键的布局

		findViewById(R.id.the_gone_layout).setVisibility(View.VISIBLE);

		mAdd = (TextView) findViewById(R.id.tv_time_add);
		mMin = (TextView) findViewById(R.id.tv_time_min);
		mMoney = (TextView) findViewById(R.id.tv_how_to_cost);
		mArea = (TextView) findViewById(R.id.tv_how_big);
		
		// The initial state matches area 10: the minus button shows its disabled image, the area
		// reads "10㎡" and the price reads "¥140".
		mMin.setBackgroundResource(R.drawable.img_not_min);
		mArea.setText(area + "㎡");
		mMoney.setText("¥" + area * 14);

		// 设置点击事件
		mSaoMa.setOnClickListener(this);
		mEnsureChoose.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mMin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 扫描
		case R.id.tv_qusaoma:

			// 跳转到拍照界面扫描条形码或二维码
			Intent intent = new Intent();
			intent.setClass(AddServiceActivity2.this,
					MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNING_REQUEST_CODE);

			break;

		// 提交选择
		case R.id.tv_ensure_choose:
			sendChoose();
			break;
		// 减一
		case R.id.tv_time_min:
			// 10 is the lower bound: at 10 a press changes nothing. Stepping from 11 to 10
			// switches the minus button back to its disabled image and shows "10㎡" and "¥140".
			if (area > 10) {
				area--;
					if (area == 10) {
						mMin.setBackgroundResource(R.drawable.img_not_min);
					}
					mArea.setText(area + "㎡");
					mMoney.setText("¥" + area * 14);
			}
			break;
		// 加一
		case R.id.tv_time_add:

			// There is no upper bound; any value above 10 re-enables the minus image, so 10 → 11
			// shows "11㎡" and "¥154".
			area++;
				if (area> 10) {
					mMin.setBackgroundResource(R.drawable.img_min);
				}
				mArea.setText(area + "㎡");
				mMoney.setText("¥" + area * 14);

			break;

		case R.id.ib_getback:
			finish();
			break;
		case R.id.iv_other_right:
			new ShowPopupWindow(AddServiceActivity2.this, mRight,
					99);
			break;
		default:
			break;
		}

	}

	/**
	 * Encodes the chosen area into the channel code, so area 12 sends "HAB-12" with the order id.
	 * State 1 returns result code 1111 and closes, a failed request shows a failure toast, and any
	 * other state leaves the screen as is.
	 */
	private void sendChoose() {
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(AddServiceActivity2.this);
		params.put("OrderID", mOrderID);
		params.put("strChannelCode", "HAB-"+area);
		mHttpClient.get(AddServiceActivity2.this, "http://203.0.113.1/api/ShoppingCar/GetAddShoppingCarByH",
				params, new RequestCallBack(AddServiceActivity2.this) {

					@Override
					public void onStart(String msg) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils data) {
						if (data.getState() == 1) {
							UHelper.showToast(AddServiceActivity2.this, "提交成功");
							setResult(1111);
							finish();

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						System.out.println();
						UHelper.showToast(AddServiceActivity2.this, "提交失败");

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a RESULT_OK reply to the scan request is handled; cancelled scans fall through
		// silently.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case SCANNING_REQUEST_CODE:
				if (resultCode == RESULT_OK) {

					// 扫码结果格式：条码|名称
					if( (intent.getExtras().getString("result").split("\\|")).length==2){
						new showPopup(AddServiceActivity2.this, intent.getExtras()
								.getString("result"));
						
					}
					else{
						UHelper.showToast(AddServiceActivity2.this, "没有此产品");
					}

				}
				break;

			}

		}
	}

	// 发送确定结果给服务器
	private void sendEnsureResultToServer(String code) {
		// Unlike sendChoose, success here finishes without calling setResult, so the caller gets
		// no 1111 result code from this path.
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(this);
		params.put("OrdeID", mOrderID);
		params.put("ProductCode", code);
		mHttpClient.get(this, "http://203.0.113.1/api/Product/GetProductByCode", params, new RequestCallBack(
				AddServiceActivity2.this) {

			@Override
			public void onStart(String msg) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JsonUtils data) {
				if (data.getState() == 1) {
					UHelper.showToast(AddServiceActivity2.this, "扫码成功");
					finish();

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				System.out.println();

			}
		});

	}

	@Override
	protected void onDestroy() {
		Subject.getInstance().remove(this);
		Subject.getInstance().removeNetListener(this);
		super.onDestroy();
	}

	@Override
	public void netState(int flag) {
		if (flag == 0) {
			// 无网络
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);

		} else if (flag == 1) {
			// 有网络
			findViewById(R.id.net_error).setVisibility(View.GONE);
			// Reconnecting refetches the HAB product list; since getMessage clears mList first,
			// the list is replaced.
			getMessage();

		}
	}
	
	/**
	 * Popup built and shown from its constructor for a scanned "code|name" string: the title shows
	 * the name after '|', and confirm sends the code before it.
	 */
	public class showPopup extends PopupWindow {

		public showPopup(Context mContext, final String text) {

			// 设置弹窗的视图
			View view = View.inflate(mContext, R.layout.add_server_pop, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));

			// 设置弹窗的属性
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);// 设置弹窗背景为透明
			setBackgroundDrawable(dw);
			setOutsideTouchable(true);
			setContentView(view);

			// mSaoMa provides the window token; the full-screen popup is centered.
			showAtLocation(mSaoMa, Gravity.CENTER, 0, 0);// 设置弹窗的位置

			// 触摸空白处弹窗取消
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Releasing below the top edge of ll_popup2 dismisses the popup; returning
					// true consumes every touch on the view.
					int height = v.findViewById(R.id.ll_popup2)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y > height) {
							dismiss();
						}
					}
					return true;
				}
			});

			update();// 更新界面属性

			TextView mTitleText = (TextView) view.findViewById(R.id.tv_add_title);
			TextView mDetailText = (TextView) view.findViewById(R.id.tv_add_detail);
			
			TextView mCancelText = (TextView) view.findViewById(R.id.tv_add_cancel);
			
			TextView mEnsureText = (TextView) view.findViewById(R.id.tv_add_ensure);
			
			mTitleText.setText(text.split("\\|")[1]);

			// 点击弹窗的取消按钮
			mCancelText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// 点击弹窗的确定按钮
			mEnsureText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			    // The popup closes at once; the activity itself finishes only if the server reply
			    // has state 1.
			    sendEnsureResultToServer(text.split("\\|")[0]);
					
			    dismiss();
				}
			});

		}

		
		
	}

}
