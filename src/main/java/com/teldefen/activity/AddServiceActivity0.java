/*
 * Lists products page by page in a pull-to-refresh list and adds one to the order whose id arrives
 * as the "orderId" extra. getMessage requests the page held in page and appends the results to
 * carList, which backs the AddAdapter; refresh resets page to 1, and load-more just calls
 * getMessage again. A product is added in one of two ways: by scanning a "code|name" string and
 * confirming it in a popup, or by the adapter posting a message with what 1 and the code to
 * AddAdapter.mHandler. Both paths end in sendEnsureResultToServer, which on success returns result
 * code 1111 and finishes. The Subject registrations made in onCreate are undone in onDestroy.
 */
package com.teldefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.Entity.AddServcieBean;
import com.teldefen.R;
import com.teldefen.apapter.AddAdapter;
import com.teldefen.base.ParentActivity;
import com.teldefen.refresh.PullToRefreshLayout;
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
public class AddServiceActivity0 extends ParentActivity implements  NetWorkStateListener, PullToRefreshLayout.OnRefreshListener {
	AddAdapter mAdapter;
	private ImageView mRight;
	private ImageButton mBack;
	private TextView mTitle, mServiceType, mEnsureChoose, mSaoMa;
	private ListView mListView;
	private PullToRefreshLayout ptrl;// 下拉上拉
	// 扫描跳转Activity RequestCode
	private static final int SCANNING_REQUEST_CODE = 1;
	private String ChannelCode;
	private Integer mOrderID;
	/**
	 * Holds the next page to request, not the last one loaded: getMessage sends the current value
	 * and then increments it, and every empty or failed response decrements it back.
	 */
	private int page = 1;//页码
	/**
	 * Backing list handed to AddAdapter in initViews; it accumulates pages and is only cleared
	 * when a reply to a page-1 request arrives.
	 */
	private List<AddServcieBean> carList = new ArrayList<AddServcieBean>();
	// 刷新集合
	private List<AddServcieBean> mList = new ArrayList<AddServcieBean>();
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_service);
		// Paired with the remove calls in onDestroy; netState below implements the listener
		// registered here.
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		// getIntExtra returns 0 when no "orderId" extra was passed, so later requests then carry
		// an order id of 0.
		mOrderID = getIntent().getIntExtra("orderId", 0);
		initViews();
		
		// Runs before the network check below, so the first page is requested even when the device
		// is offline.
		getMessage();//服务列表
	
		if (!UHelper.isNetworkAvailable(this))
			// 无网络
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		
		// The handler is created here on the UI thread, so messages the adapter posts are handled
		// on that thread; a message with what 1 must carry the product code String in obj, and any
		// other what is ignored.
		AddAdapter.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String code = (String) msg.obj;
					sendEnsureResultToServer(code);
					break;

				default:
					break;
				
				}
			}

		};
		
		

	}

	// 获取产品服务列表
	private void getMessage() {
		// Sends the current page and advances it in one step; for example, with page 1 the request
		// carries 1 and page becomes 2, which is why onSuccess treats page == 2 as a first-page
		// reply.
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(this);
		params.put("page", page ++);
		
		mHttpClient.get(this,
				"http://203.0.113.1/api/Product/GetAllProduct", params,
				new RequestCallBack(AddServiceActivity0.this) {

					@Override
					public void onStart(String msg) {
						

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils data) {
						// On any state other than 1, the counter is stepped back so the same page
						// is requested next time.
						if (data.getState() == 1) {
							JSONArray JA = data.getJSONArray("Data");
							int len = JA.length();

							// mList holds only this response's items; it is rebuilt here and then
							// appended to carList.
							mList.clear();
							for (int i = 0; i < len; i++) {
								AddServcieBean bean = new AddServcieBean();
								JSONObject jo = JA.optJSONObject(i);
								bean.setProduct(jo.optString("Product"));
								bean.setSpec(jo.optString("Spec"));
								bean.setSKU(jo.optString("SKU"));
								// optInt gives 0 when Price is missing or cannot be read as a
								// number.
								bean.setPrice(jo.optInt("Price"));
								mList.add(bean);
								
							}
							// page equals 2 only when the request was for page 1, so a refresh
							// replaces the list instead of appending to it; this check runs before
							// the empty check, so an empty first page also clears the list.
							if (page ==2) {
								carList.clear();
							} 
							if (mList.size()>0) {
								
								carList.addAll(mList);
								mAdapter.notifyDataSetChanged();
								
								
							} else {
								UHelper.showToast(AddServiceActivity0.this, "没有更多了");
								// Undoes the request's increment, so the next load-more asks for
								// the same page again: requesting page 3 leaves page at 4, and an
								// empty reply brings it back to 3.
								-- page ;
									
									
								}
								
						} else {
							-- page;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						System.out.println();
						// A failed request also rewinds the counter and leaves carList unchanged.
						-- page ;
					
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

		mTitle.setText("增加服务");

		mServiceType.setText("请选择扫码");

		mSaoMa = (TextView) findViewById(R.id.tv_qusaoma);

		mEnsureChoose = (TextView) findViewById(R.id.tv_ensure_choose);

		mEnsureChoose.setVisibility(View.GONE);

		// activity_add_service is also used by the area screen; here the lv_show_service block and
		// the confirm button are hidden and the refuser_listview container is shown.
		findViewById(R.id.lv_show_service).setVisibility(View.GONE);
		findViewById(R.id.refuser_listview).setVisibility(View.VISIBLE);

		ListView listview = (ListView) findViewById(R.id.listview);
		// carList is passed to the adapter, and getMessage mutates that same list before calling
		// notifyDataSetChanged.
		mAdapter = new AddAdapter(this, carList, mOrderID);
		listview.setAdapter(mAdapter);

		mSaoMa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 跳转到拍照界面扫描条形码或二维码
				Intent intent = new Intent();
				intent.setClass(AddServiceActivity0.this,
						MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The scan result comes back in onActivityResult under SCANNING_REQUEST_CODE.
				startActivityForResult(intent, SCANNING_REQUEST_CODE);

			}
		});

		mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShowPopupWindow(AddServiceActivity0.this, mRight,
						99);

			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
        		AddServiceActivity0.this.finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled scan is ignored; for the scan request code, only RESULT_OK is acted on.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case SCANNING_REQUEST_CODE:
				if (resultCode == RESULT_OK) {

					// 扫码结果格式：条码|名称
					if( (intent.getExtras().getString("result").split("\\|")).length==2){
						// The popup shows itself from its constructor, so the instance is not
						// kept.
						new showPopup(AddServiceActivity0.this, intent.getExtras()
								.getString("result") );
						
					}
					else{
						UHelper.showToast(AddServiceActivity0.this, "没有此产品");
					}

				}
				break;

			}

		}
	}

	
	// 发送确定结果给服务器
		private void sendEnsureResultToServer(String code) {
			// Looks up the code against the order; state 1 in the reply sets result code 1111 for
			// the caller and closes the screen, while any other state or a failure leaves the
			// screen open without a message.
			RFRequestParams params = RequestParamsBuilder
					.buildRequestParams(this);
			params.put("OrdeID", mOrderID);
			params.put("ProductCode", code);
			mHttpClient.get(this, "http://203.0.113.1/api/Product/GetProductByCode", params, new RequestCallBack(
					AddServiceActivity0.this) {

				@Override
				public void onStart(String msg) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JsonUtils data) {
					if (data.getState() == 1) {
						UHelper.showToast(AddServiceActivity0.this, "扫码成功");
						setResult(1111);
						AddServiceActivity0.this.finish();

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
	 * Popup built for a scanned "code|name" string: the name becomes the title and the confirm
	 * button sends the code. text must contain a '|', which onActivityResult checks before
	 * creating it.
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

			// mSaoMa only supplies the window token; the full-screen popup is centered.
			showAtLocation(mSaoMa, Gravity.CENTER, 0, 0);// 设置弹窗的位置

			// 触摸空白处弹窗取消
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A release whose y lies below the top edge of ll_popup2 dismisses the popup;
					// touches above it do nothing, and returning true consumes every touch on the
					// view.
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
			    // Sends the code part; the popup is dismissed right away whatever the reply, and
			    // the activity finishes only if the server answers with state 1.
			    sendEnsureResultToServer(text.split("\\|")[0]);
					
			    dismiss();
				}
			});

		}

		
		
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		pullToRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// Resetting to 1 makes the next reply count as a first page, so carList is
				// replaced rather than extended.
				page = 1;
				
				getMessage();
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 500);

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		pullToRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// page already points past the last loaded page, so this requests the following
				// one.
				getMessage();

				pullToRefreshLayout
						.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 500);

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
			// Refetches with the current counter, which is the page after the last one loaded, so
			// the results are appended rather than replacing the list.
			getMessage();

		}
	}
	}
