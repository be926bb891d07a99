/*
 * Lets the user pick a cleaning duration for an existing order and submit it, or scan a product
 * code and confirm it. getMessage loads a price list into mList. The plus and minus buttons move
 * time between 2 and 4 hours in 0.5-hour steps, and getNewPrice finds the matching entry to update
 * the shown price and the channel code strCc. sendChoose submits strCc for mOrderID. The scan path
 * runs through onActivityResult, the showPopup dialog and sendEnsureResultToServer. As a network
 * listener, the activity toggles the net_error banner and reloads the price list when the network
 * returns.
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
 * @ClassName: AddServiceActivity
 * @Description:加钟弹出框
 */
public class AddServiceActivity extends ParentActivity implements View.OnClickListener,NetWorkStateListener{

	/**
	 * Chosen duration in hours, starting at 2 and kept between 2 and 4. Steps of 0.5 are exact in
	 * binary, so the == comparisons in onClick hold.
	 */
	private double time = 2;
	// 扫码请求码
	private static final int SCANNING_REQUEST_CODE = 1;

	/**
	 * Read from the "orderId" extra, or 0 if the intent has none. Both submit requests send it.
	 */
	private Integer mOrderID;
	/**
	 * Price entries from the server, one per duration. The list is cleared at the start of each
	 * successful load, so reloading does not duplicate entries.
	 */
	private List<BaoJieDetail> mList = new ArrayList<BaoJieDetail>();
	
	private TextView mServiceType, mEnsureChoose, mSaoMa, mAdd, mMin,
	mMoney, mArea, mTitle;
	private ImageView mRight;
	private ImageButton mBack;
	
	/**
	 * Channel code of the entry for the current duration. getMessage sets it for the 2.0 entry and
	 * getNewPrice on each change, and sendChoose submits it.
	 */
	private String strCc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_service);
		Subject.getInstance().addNetListener(this);
		// 获取加钟订单编号
		 mOrderID = getIntent().getIntExtra("orderId", 0);
		getMessage();
		// 对控件初始化
		initViews();
		if(!UHelper.isNetworkAvailable(this))
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
	}
	
	/** 从服务器获取商品信息 */
	private void getMessage() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		params.put("CityID", ClientApp.getMsp().getInt("CityID", 0));// 城市ID
		params.put("ChannelCode", "HAA");// 渠道编码
		mHttpClient.get(this, "http://203.0.113.1/api/Product/GetPByChannelCode", params,
				new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JsonUtils response) {
						// Only state 1 counts as success; any other state leaves the list and the
						// price unchanged.
						if (response.getState() == 1) {
							JSONArray JA = response.getJSONArray("Data");
							int len = JA.length();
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
								// The entry whose TimeDuration is "2.0" matches the starting time
								// of 2 hours, so its price and code are shown first.
								if(jo.optString("TimeDuration").equals("2.0")){
									mMoney.setText("¥" + bjd.getPrice().toString());
									strCc = bjd.getChannelCode();
								}
								mList.add(bjd);
							}
							System.out.println();
						}

					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String response,
							Throwable error) {
						System.out.println();
					}
				});
	}
	


	/** 初始化控件选项 */
	private void initViews() {
		mRight = (ImageView)findViewById(R.id.iv_other_right);
		
		mBack = (ImageButton)findViewById(R.id.ib_getback);
	
		mTitle = (TextView)findViewById(R.id.tv_title);
		mTitle.setText("保洁时长及价格");
		
		mServiceType = (TextView)findViewById(R.id.tv_choose_type);
		mServiceType.setText("请选择保洁时长");
		mSaoMa = (TextView)findViewById(R.id.tv_qusaoma);
		mEnsureChoose = (TextView)findViewById(R.id.tv_ensure_choose);
		mAdd = (TextView)findViewById(R.id.tv_time_add);
		mMin = (TextView)findViewById(R.id.tv_time_min);
		mMoney = (TextView)findViewById(R.id.tv_how_to_cost);
		mArea = (TextView)findViewById(R.id.tv_how_big);
		// Time starts at the minimum, so the minus button starts with its disabled image.
		mMin.setBackgroundResource(R.drawable.img_not_min);
		
		findViewById(R.id.the_gone_layout).setVisibility(View.VISIBLE);
		TextView mView1 = (TextView)findViewById(R.id.tv_item1_detail);
		TextView mView2 = (TextView)findViewById(R.id.tv_item2_detail);
		ImageView flag1 = (ImageView)findViewById(R.id.iv_flag_pic);
		mView1.setText("保洁时长");
		mView2.setText("保洁价格");
		flag1.setBackgroundResource(R.drawable.bj_pic);
		// Because time is a double, this shows 2.0小时 rather than 2小时.
		mArea.setText(time+"小时");
		
		mSaoMa.setOnClickListener(this);
		mEnsureChoose.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mMin.setOnClickListener(this);
	}
	
	/** 监听事件 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_other_right:	
				new ShowPopupWindow(AddServiceActivity.this, mRight, 99);
				break;
			case R.id.ib_getback:
				finish();
				break;
				//确定选择
			case R.id.tv_ensure_choose:
				sendChoose();
				break;
				//扫码
			case R.id.tv_qusaoma:
				Intent intent = new Intent();
				intent.setClass(AddServiceActivity.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
				break;
			case R.id.tv_time_min:
				// At the 2-hour floor nothing happens. Example: 2.5 becomes 2.0, so minus gets the
				// disabled image, and since 2.0 < 4, plus gets its enabled image back.
				if(time <= 2){
				}else{
					time -= 0.5;
					if(time == 2){
						mMin.setBackgroundResource(R.drawable.img_not_min);
					}
					if(time<4){
						mAdd.setBackgroundResource(R.drawable.img_add);
					}
					mArea.setText(time+"小时");
					//获取新的价格
					getNewPrice(time);
				}
				break;
			case R.id.tv_time_add:
				// At 4 hours nothing happens. Example: 3.5 becomes 4.0 and plus gets the disabled
				// image, while 2.0 becomes 2.5, takes the else-if branch and re-enables minus.
				if(time >= 4){
				}else{
					time += 0.5;
					if(time == 4){
						mAdd.setBackgroundResource(R.drawable.img_not_add);
					}else if(time > 2){
						mMin.setBackgroundResource(R.drawable.img_min);
					}
					mArea.setText(time + "小时");
					//获取新的价格
					getNewPrice(time);
				}
				break;
		}
	}
	
	/**
	 * @Title: sendChoose @Description:发送选择的时长和编码到服务器
	 */
	private void sendChoose() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		params.put("OrderID", mOrderID);
		// The code is sent with a "-1" suffix, so a code C goes out as C-1.
		params.put("strChannelCode", strCc+"-"+1);
		mHttpClient.get(this, "http://203.0.113.1/api/ShoppingCar/GetAddShoppingCarByH", params,
				new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onSuccess(int statusCode,Header[] headers, JsonUtils response) {
						// On state 1 the result code 1111 is handed to the calling activity before
						// finishing. Other states do nothing, and only onFailure shows the failure
						// toast.
						if (response.getState() == 1) {
							UHelper.showToast(AddServiceActivity.this, "提交成功");
							AddServiceActivity.this.setResult(1111);
							AddServiceActivity.this.finish();
						}

					}

					@Override
					public void onFailure(int statusCode,Header[] headers, String response,Throwable error) {
						System.out.println();
						UHelper.showToast(AddServiceActivity.this, "提交失败");
					}
				});

	}
	
	/**
	 * @Title: getNewPrice
	 * @Description: 根据服务器返回的价格池更新金钱数
	 */
	private void getNewPrice(double newTime){
		// Matching is by string: newTime + "" gives forms such as "2.5" or "3.0", which must equal
		// TimeDuration exactly. Each match overwrites the previous one, and with no match the
		// price and strCc keep their earlier values.
		int len = mList.size();
		String time = newTime+"";
		for(int i=0;i<len;i++){
			if(mList.get(i).getTimeDuration().equals(time)){
				mMoney.setText("¥" + mList.get(i).getPrice().toString());
				strCc = mList.get(i).getChannelCode();
			}
		}
	}

	/*
	 * 处理扫码返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan is ignored whatever the request code.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The scan text must split on | into exactly two parts, code|title; anything else
				// shows the not-found toast.
				if (data.getExtras().getString("result").split("\\|").length == 2) {
					new showPopup(this, data.getExtras().getString("result"));
				} else
					UHelper.showToast(this, "没有此产品");
			}
			break;
		}
	}

	/****** 发送加钟确定后的信息给服务器 *****/
	private void sendEnsureResultToServer(String productCode) {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		// The parameter name is sent as "OrdeID", spelled as it stands.
		params.put("OrdeID", mOrderID);
		params.put("ProductCode", productCode);
		mHttpClient.get(this, "http://203.0.113.1/api/Product/GetProductByCode", params, new RequestCallBack(
				this) {
			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JsonUtils response) {
				// Unlike sendChoose, success here finishes without setting a result code.
				if (response.getState() == 1) {
					UHelper.showToast(AddServiceActivity.this, "扫码成功");
					AddServiceActivity.this.finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				System.out.println();

			}
		});

	}

	/****** 显示扫码产品确认框 *******/
	@SuppressWarnings("deprecation")
	public class showPopup extends PopupWindow {
		public showPopup(final Context mContext, final String result) {
			View view = View.inflate(mContext, R.layout.add_server_pop, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setFocusable(true);
			// Colour 0 is fully transparent. PopupWindow needs a background drawable for outside
			// touches to dismiss it.
			ColorDrawable dw = new ColorDrawable(0);
			setBackgroundDrawable(dw);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(mSaoMa, Gravity.CENTER, 0, 0);
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A release whose y, in the root view's coordinates, lies below the top edge
					// of ll_popup2 dismisses the popup. Every touch is consumed by returning true.
					int height = v.findViewById(R.id.ll_popup2).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y > height) {
							dismiss();
						}
					}
					return true;
				}
			});
			update();
			TextView mTitleText = (TextView) view.findViewById(R.id.tv_add_title);
			TextView mDetailText = (TextView) view.findViewById(R.id.tv_add_detail);
			TextView mCancelText = (TextView) view.findViewById(R.id.tv_add_cancel);
			TextView mEnsureText = (TextView) view.findViewById(R.id.tv_add_ensure);
			// onActivityResult only creates this popup for two-part text, so index 1, the title
			// half, exists.
			mTitleText.setText(result.split("\\|")[1]);
			mCancelText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 单击退出
					dismiss();
				}
			});
			mEnsureText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index 0 is the code half of code|title, sent as ProductCode before the popup
					// closes.
					sendEnsureResultToServer(result.split("\\|")[0]);
					dismiss();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before super.onDestroy, so netState is not called during or
		// after teardown.
		Subject.getInstance().removeNetListener(this);
		super.onDestroy();
	}

	@Override
	public void netState(int flag) {
		if(flag == 0){
			//无网
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		} else if(flag == 1){
			//有网
			findViewById(R.id.net_error).setVisibility(View.GONE);
			// Reconnecting reloads the price list, and the clear in the success callback stops it
			// growing on repeated reconnects.
			getMessage();
		}
	}
}
