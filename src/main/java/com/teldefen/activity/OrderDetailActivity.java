/*
 * Shows one order's details to an engineer and runs the actions that change its state. onCreate
 * reads the order id and calls getThisPageData, whose success callback fills the views, rebuilds
 * the item list through initListData and shows buttons through setButtonFlag according to the
 * order state. The callback writes into view fields that initViews looks up, so those fields must
 * be set before a response arrives. Button clicks go through selfListener to the confirm,
 * complete, cancel and add-service flows. Most of these refresh by calling getThisPageData again;
 * the cancel flow finishes the screen instead. resBean, carList and x/y hold the latest response
 * for all of them.
 */
package com.teldefen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldefen.Entity.OrderResponseBean;
import com.teldefen.Entity.ShoppingCarBean;
import com.teldefen.R;
import com.teldefen.apapter.ShoppingCarAdapter;
import com.teldefen.base.ClientApp;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.MipcaActivityCapture;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/*
 * 订单详情页,根据返回数据中的订单状态State限定按钮显示
 */
public class OrderDetailActivity extends ParentActivity implements NetWorkStateListener {
	/**
	 * Shown in the header bar by initViews.
	 */
	private static final String mTitleContent ="订单详情";
	/**
	 * Parsed from the "orderid" string extra, so the caller must pass a numeric string or parseInt
	 * throws NumberFormatException; sent as the order key in every request.
	 */
	private int mOrderID;
	private TextView mNewTime;
	private TextView mAdd;
	private TextView mNewAdd;
	private TextView mAddress1;
	private TextView mAddress2;
	private TextView mOrderTitle;
	private TextView mCallPhone;
	private TextView mUserTel;
	private TextView mAllPrice;
	private ImageView mStateImage;
	private Button mEnsure;
	private Button mCalcel;
	private Button mOver;
	private TextView mTel;
	private LinearLayout mTelLayout;
	private ListView mDetailList;
	private ShoppingCarAdapter adapter;
	private ImageView mRight;
	DecimalFormat df;
	/**
	 * Items of the loaded order; cleared and refilled on each successful load and shrunk by the
	 * adapter's delete message.
	 */
	List<ShoppingCarBean> carList = new ArrayList<ShoppingCarBean>();
	/**
	 * Read from preferences key "CityID" with default 1 and sent with the complete and cancel
	 * requests.
	 */
	private int cityId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_webview);
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);// 添加监听器
		Intent intent = getIntent();
		mOrderID = Integer.parseInt(intent.getStringExtra("orderid")); // 订单号
		flag =   intent.getIntExtra("flag", 0);
		cityId  =  ClientApp.getMsp().getInt("CityID", 1);
		getThisPageData();// 获取订单数据
		initViews();
		 
		// Shows the error banner at start; netState hides it again and reloads once the connection
		// returns.
		if(!UHelper.isNetworkAvailable(this)){
			this.findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}

		// Static handler, so the latest instance of this screen replaces it. A what-1 message
		// carries the item position in obj, e.g. obj 2 removes the third item, then the list and
		// total are rebuilt with adapter flag 1.
		ShoppingCarAdapter.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int pos = (Integer)msg.obj;
					carList.remove(pos);
					initListData(carList,1);
					break;
				}
			};
		};
	
	}

	//获取订单详情数据
	private void getThisPageData() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		params.put("OrderID", mOrderID);
		mHttpClient.get(this, 	RUrl.GET_ORDER_BY_ENGINEE, params, new RequestCallBack(this) {
			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JsonUtils response) {
				// Only state 1 counts as success; any other state leaves the views as they were.
				if (response.getState() == 1) {
					Gson gson = new Gson();
					resBean = gson.fromJson(response.getString("Data"),OrderResponseBean.class);
					// Kept for the map screen opened from the first address line.
					x  = resBean.getX();
					y =	 resBean.getY();
					mTel.setText(resBean.getContactTel());
					mOrderTitle.setText(resBean.getChannelName());
					if(resBean.getAppointmentTime()!=null){
						mNewTime.setVisibility(View.VISIBLE);
						mNewTime.setText("预约服务时间  "+resBean.getAppointmentTime());
					}
					// Address uses "|" as a separator (escaped because split takes a regex): "A|B"
					// puts A and B on two lines, a plain "A" hides the second line.
					String[] addressParts = resBean.getAddress().split("\\|");
					mAddress1.setText(addressParts[0]);
					if(addressParts.length > 1){
						mAddress2.setText(addressParts[1]);
					}else{
						mAddress2.setVisibility(View.GONE);
					}
					
					if(resBean.getMoreDetail()!=null&&!resBean.getMoreDetail().isEmpty() ){
						mAdd.setText(resBean.getMoreDetail());
						mAdd.setVisibility(View.VISIBLE);
					}
					
					ImageLoader.getInstance().displayImage(     RUrl.PIC_URL+resBean.getImages(), mStateImage);
					
					// Clearing first keeps a reload from appending the same items twice.
					carList.clear();
					carList.addAll(resBean.getShoppingCar());
					// States 2 and 3 build the adapter with flag 1; every other state uses 0.
					if(resBean.getState() == 2 || resBean.getState() == 3){
						 initListData(carList,1);
					}else{
						initListData(carList,0);
					}
					// setButtonFlag only makes buttons visible and never hides them, so callers
					// that change the state hide the stale button themselves before reloading.
					setButtonFlag(resBean.getState());
					
					mUserTel.setText("订单编号  "+resBean.getOrderCode());
					mNewAdd.setText("用户电话  "+resBean.getMobile());

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String response, Throwable error) {
			}
		});
	}
	//根据不同的状态设置按钮不同的可见性
		@SuppressLint("ResourceAsColor")
		protected void  setButtonFlag(Integer state) {
			// Cancel-button text set here drives the click handler: state 1 labels it for
			// cancelling, states 2 and 3 relabel it for adding services and add the complete
			// button. State 5 only disables the second address line; other states change nothing.
			switch(state){
			case 1:
				mEnsure.setVisibility(View.VISIBLE);
				mCalcel.setText("取消订单");
				mCalcel.setVisibility(View.VISIBLE);
				break;
			case 2:
				mOver.setVisibility(View.VISIBLE); //确认预约 才显示完成按钮
				mCalcel.setText("增加服务");
				mCalcel.setBackgroundResource(R.drawable.add_shape);
				mCalcel.setVisibility(View.VISIBLE);
				break;
			case 3:
				mOver.setVisibility(View.VISIBLE); //确认预约 才显示完成按钮
				mCalcel.setText("增加服务");
				mCalcel.setBackgroundResource(R.drawable.add_shape);
				mCalcel.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			case 5:
				mAddress2.setEnabled(false);
				break;
			}
		}
	
	private void initViews() {
		
		mRight  = (ImageView) findViewById(R.id.iv_other_right);
		ImageButton mBack  = (ImageButton) findViewById(R.id.ib_getback);
		mTelLayout = ((LinearLayout) findViewById(R.id.layout_tel));
		TextView  mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(mTitleContent);
		mTel = (TextView) findViewById(R.id.tv_show_tel);
		mNewTime = (TextView) findViewById(R.id.tv_new_add_time);
		mAdd = (TextView) findViewById(R.id.tv_order_beizhu);
		mNewAdd =  (TextView) findViewById(R.id.tv_add_message);
		mAddress1 = (TextView) findViewById(R.id.tv_order_address1);
		mAddress2 = (TextView) findViewById(R.id.tv_order_address2);
		mOrderTitle = (TextView) findViewById(R.id.tv_order_title);
		mCallPhone = (TextView) findViewById(R.id.tv_call_phone);
		mUserTel = (TextView) findViewById(R.id.tv_show_xiadan_person);
		mAllPrice = (TextView) findViewById(R.id.tv_all_price);
		mStateImage = ((ImageView) findViewById(R.id.iv_state_image));
		// Must follow the mStateImage lookup because it edits that view's layout params.
		setImageSize();//设置大小 动态布局
		mEnsure = (Button) findViewById(R.id.btn_service_ensure);
		mCalcel =(Button) findViewById(R.id.btn_service_cancel);
		mOver = (Button) findViewById(R.id.btn_service_over);
		mDetailList = (ListView) findViewById(R.id.lv_show_detail_money);
		
		// Every clickable view shares one listener that dispatches on view id.
		mRight.setOnClickListener(selfListener);
		mBack.setOnClickListener(selfListener);
		mOver.setOnClickListener(selfListener);
		mEnsure.setOnClickListener(selfListener);
		mCalcel.setOnClickListener(selfListener);
		mCallPhone.setOnClickListener(selfListener);
		mTelLayout.setOnClickListener(selfListener);
		mAddress1.setOnClickListener(selfListener);
		
	}
	//设置图片大小 动态适配手机屏幕
	private void setImageSize() {
		// 根据屏幕宽度动态调整图片长宽
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;
				ViewGroup.LayoutParams para = mStateImage.getLayoutParams(); // 获取相应的LayoutParams
				// Screen width minus a 15 dp margin on each side; height is a fifth of that width
				// minus 8 dp. If dip2px gives 45 and 24 px, a 1080 px screen yields width 990 and
				// height 198 - 24 = 174.
				para.width = width - UHelper.dip2px(OrderDetailActivity.this, 15.0F) * 2;
				para.height = (para.width / 5) - UHelper.dip2px(OrderDetailActivity.this, 8.0F);
				mStateImage.setLayoutParams(para); // 重新设置图片的宽高
	}
	int distance;
	/**
	 * Builds a new adapter on each call and reads resBean's order id, so it runs only after a
	 * successful load. List height is set from its children and the list is disabled.
	 */
	private void initListData(List<ShoppingCarBean> carList,int flag) {
		 adapter = new ShoppingCarAdapter(OrderDetailActivity.this,carList,resBean.getOrderID(),flag);
		 mDetailList.setAdapter(adapter);
		 mDetailList.setLayoutParams(UHelper.setListViewHeightBasedOnChildren(mDetailList));
		 mDetailList.setEnabled(false );
		int p = 0;
		
		for(int i  = 0 ;i < carList.size() ;i++    ){
			// intValue truncates each price before adding: 12.5 and 30.9 give 12 + 30, shown as
			// "¥42".
			p += carList.get(i).getProductPrice().intValue();
		}
		mAllPrice.setText("¥"+p);
		
	}
	
	/**
	 * 页面内各控件的点击监听
	 */
	public View.OnClickListener selfListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order_address1:
			// Passes the coordinates from the last load plus the first address line.
			startActivity(new Intent(OrderDetailActivity.this,MapActivity.class).putExtra("X", x).putExtra("Y", y).putExtra("address", mAddress1.getText().toString()));
			break;
		case R.id.layout_tel:
			// The trimmed text is only checked; the untrimmed text is what gets dialled. An
			// invalid number shows a toast instead.
			if( UHelper.isMobileNO(mTel.getText().toString().trim()))
			CallPhone(mTel.getText().toString());
			else Toast.makeText(OrderDetailActivity.this, "电话号码不正确", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_call_phone:
			if(UHelper.isMobileNO(mTel.getText().toString().trim()))
			CallPhone(mTel.getText().toString());
			else Toast.makeText(OrderDetailActivity.this, "电话号码不正确", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_service_ensure :
			// Order type 1 confirms at once; the value must parse as an integer.
			if(Integer.parseInt(resBean.getType()) == 1){
				ensureServiceMethod();
				break;
			}
			
			 String EngineerType = ClientApp.getMsp().getString("EngineerType", "");
			 if(!EngineerType.equals("锁匠师")){
					ensureServiceMethod();
			 }else{
					// 如果是锁匠工程师
					ensureServiceMethod();
			 }
		break;
		case R.id.btn_service_over :
			// Completion goes through a confirmation dialog first.
			ensureDialog();
			break;
		case R.id.btn_service_cancel:
			// Empty text does nothing. The cancel label set for state 1 opens the cancel dialog.
			// Any other label opens an add-service screen picked by channel code (HAA, HAB, HBA,
			// HBB, otherwise the default screen) with request code 1111.
			if(!mCalcel.getText().toString().isEmpty()){
				if(!mCalcel.getText().toString().equals("取消订单")){
					//跳转添加服务界面 根据不同的渠道来区分跳转的添加服务界面
					Intent intent = new Intent();
					intent.putExtra("orderId", resBean.getOrderID());
					if(resBean.getPChannelCode().equals("HAA")){
						intent.setClass(OrderDetailActivity.this, AddServiceActivity.class);
						
					}else if(resBean.getPChannelCode().equals("HAB")){
						intent.setClass(OrderDetailActivity.this, AddServiceActivity2.class);
					}else if(resBean.getPChannelCode().equals("HBA")){
						intent.setClass(OrderDetailActivity.this, AddServiceActivity3.class);
					}else if(resBean.getPChannelCode().equals("HBB")){
						intent.setClass(OrderDetailActivity.this, AddServiceActivity4.class);
					}else{
						intent.setClass(OrderDetailActivity.this, AddServiceActivity0.class);
					}
		 
				startActivityForResult(intent,1111);
			   }else{
				  dialog();
			     }
			}
			break;                 
		case R.id.ib_getback:
			finish();
			break;
		case R.id.iv_other_right:
						// Popup is anchored on the header's right icon.
						new ShowPopupWindow(OrderDetailActivity.this, mRight, 0);
			break;
		}
		}
	};
	protected void CallPhone(String tel) {
		// ACTION_CALL dials without a confirmation step and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
		startActivity(intent);
	}
	/**
	 * Kept apart from 1111, the add-service code, so onActivityResult can tell the two results
	 * apart.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	//跳转扫码页面
	protected void addService() {
		// Opens the scanner; its "code|name" result comes back through onActivityResult.
		Intent intent = new Intent();
	    intent.setClass(OrderDetailActivity.this, MipcaActivityCapture.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivityForResult(intent, SCANNING_REQUEST_CODE);
	}
	//确认完成
	@SuppressLint("NewApi")
	protected void ensureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);  
		builder.setMessage("是否需要完成订单");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The complete button is hidden as soon as the request is sent so it
						// cannot be tapped twice; both failure paths show it again.
						dialog.dismiss();
						orderCompleteMethod();
						mOver.setVisibility(View.GONE);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		builder.create().show();
	}
	
	protected void orderCompleteMethod() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		// Mobile and token come from the logged-in user held by SessionManager.
		params.put("mobile", SessionManager.getInstance().getUser().getMobile());
		params.put("orderid", mOrderID);
		params.put("Token", SessionManager.getInstance().getUser().getToken());
		params.put("CityID", cityId);
		mHttpClient.get(this, RUrl.ORDER_COMPLETE,	params, new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils response) {
						if (response.getState() == 1) {
							UHelper.showToast(OrderDetailActivity.this, "完成订单");
							// On success the page reloads, the cancel/add button is hidden and the
							// list screen's handler is notified.
							getThisPageData();
							mCalcel.setVisibility(View.GONE);
							notifyDelete();
							mAddress2 .setEnabled(false);
						} else {
							// A non-success state lets the engineer try completing again.
							mOver.setVisibility(View.VISIBLE);// 未完成,可以再次完成
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						mOver.setVisibility(View.VISIBLE);
						Toast.makeText(OrderDetailActivity.this, "请求无效", Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void cancelOrderMethod() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		params.put("mobile", SessionManager.getInstance().getUser().getMobile());
		params.put("orderid", mOrderID);
		params.put("Token", SessionManager.getInstance().getUser().getToken());
		params.put("CityID", cityId);
		mHttpClient.get(this, RUrl.CANCEL_ORDER,	params, new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils response) {
						// Success notifies the list screen and closes this one; a non-success
						// state gives no feedback.
						if (response.getState() == 1) {
							UHelper.showToast(OrderDetailActivity.this, "取消订单成功");
							notifyDelete();
							mOver.setVisibility(View.GONE);
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						System.out.println("请求无效");
						Toast.makeText(OrderDetailActivity.this, "请求无效", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Assigned by another screen; notifyDelete does nothing while it is null.
	 */
	public static Handler mDeleteHandler;
	
	protected void notifyDelete() {
		if (mDeleteHandler != null) {
			// Sends what 1 with no payload.
			Message msg = Message.obtain();
			msg.what = 1;
			mDeleteHandler.sendMessage(msg);
		}
	}
	
	OrderResponseBean resBean;
	private int flag;
	String x;
	String y;
	/**
	 * Confirms the order with an empty ConsultDate. On success it hides the confirm button,
	 * because setButtonFlag will not, and then reloads so the new state's buttons appear.
	 */
	protected void ensureServiceMethod() {
			RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
			params.put("mobile", SessionManager.getInstance().getUser().getMobile());
			params.put("orderid", mOrderID);
			params.put("Token", SessionManager.getInstance().getUser().getToken());
			params.put("ConsultDate", "");
			mHttpClient.get(this, RUrl.ENSURE_SERVICE,params, new RequestCallBack(this) {
						@Override
						public void onStart(String uri) {
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JsonUtils response) {
							if (response.getState() == 1) {
								UHelper.showToast(OrderDetailActivity.this, "成功确认");
								mEnsure.setVisibility(View.GONE);
								getThisPageData();    // 刷新订单数据
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
						}
					});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns before the switch, so neither the scanner nor the add-service
		// screen is handled then.
		if(resultCode== RESULT_CANCELED )return;   //对方调用取消 则返回无效
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if ( resultCode == RESULT_OK) {
				// The scan result must split into exactly two parts, e.g. "A1|Lock" opens a popup
				// titled "Lock" whose confirm sends "A1"; any other shape shows a not-found toast.
				if(data.getExtras().getString("result").split("\\|").length==2){
					// 结果格式为 编号|名称 时弹出确认窗口
					new showPopup(OrderDetailActivity.this, data.getExtras().getString("result"));
				}else{
					UHelper.showToast(this, "没有此产品");
				}
            }
			break;
		case 1111: //在添加服务界面完成添加 从后台获取最新数据
			getThisPageData();
			break;
		}
	}
	
	/**
	 * Full-screen, transparent, focusable popup that shows itself from its constructor, centred in
	 * the window of the cancel button.
	 */
	public class showPopup extends PopupWindow{   
		public showPopup(Context mContext,final String result){
			View view = View.inflate(mContext, R.layout.add_server_pop, null);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_ins); // 加载动画	 
			view.startAnimation(animation);
			
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			showAtLocation(mCalcel, Gravity.CENTER, 0, 0);
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On finger-up below the top edge of the ll_popup2 panel it dismisses;
					// returning true consumes every touch on the backdrop.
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
			this.update();
			TextView mTitleText =  (TextView)view.findViewById(R.id.tv_add_title);
			TextView mDetailText =  (TextView)view.findViewById(R.id.tv_add_detail);
			TextView mCancelText =  (TextView)view.findViewById(R.id.tv_add_cancel);
			final TextView mEnsureText =  (TextView)view.findViewById(R.id.tv_add_ensure);
			// Part 1 of the scan result is the product name shown as title; part 0, the code, is
			// what gets sent.
			mTitleText.setText(result.split("\\|")[1]);
			
			mCancelText.setOnClickListener(new View.OnClickListener() {  @Override  public void onClick(View v) {
				dismiss();
					}				});
			mEnsureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the scanned product code with the order id, then closes the popup without
				// waiting for the reply.
				sendEnsureResultToServer(result.split("\\|")[0]);
				dismiss();
							}
						});
		}
	}

	/**
	 * Only a success state shows a toast; other replies and failures leave the screen unchanged.
	 */
	private void sendEnsureResultToServer(String productCode) {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		params.put("OrdeID", mOrderID);
		params.put("ProductCode", productCode);
		mHttpClient.get(this, "http://203.0.113.10/api/Product/GetProductByCode", params,
				new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils response) {
						if (response.getState() == 1) {
							UHelper.showToast(OrderDetailActivity.this, "扫码成功");
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						System.out.println();
					}
				});
	}
	
	/**
	 * Confirmation step before cancelOrderMethod; the negative button just closes the dialog.
	 */
	protected void dialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);  
	builder.setMessage("确认取消订单吗？");
	builder.setTitle("提示");
	builder.setPositiveButton("确认",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					// 进行取消订单的操作
					cancelOrderMethod();
				}
			});
	builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
	builder.create().show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops network callbacks so netState no longer touches this screen's views after destroy.
		Subject.getInstance().removeNetListener(this);
	}

	@Override
	public void netState(int flag) {
	    if(flag == 0 ){
	    	findViewById(R.id.net_error).setVisibility(View.VISIBLE);
	    }else if( flag == 1 ){
	    	findViewById(R.id.net_error).setVisibility(View.GONE);
	    	getThisPageData();// 获取订单数据
	    }
	}

}
