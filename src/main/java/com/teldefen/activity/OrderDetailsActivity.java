/*
 * Shows one order fetched from the server by the int extra "order_id", together with the distance
 * from the session's current location to the order's "x"/"y" extras, and lets the user claim it.
 * onCreate starts the detail request, computes the distance, binds the views and then opens the
 * database helper. The success callback fills the text views and refills carList, which
 * CostAdapter draws as the cost list. The claim button calls takingOrder, which posts to the
 * static mHandler and opens the success or failure screen. When the network comes back, netState
 * fetches the details again.
 */
package com.teldefen.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldefen.Entity.OrderResponseBean;
import com.teldefen.Entity.ShoppingCarBean;
import com.teldefen.R;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.sql.StuDBHelper;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;

/**
 * 订单详细
 */
public class OrderDetailsActivity extends ParentActivity implements
		View.OnClickListener, NetWorkStateListener {
	private Button btTakeOrders;
	private TextView tvTitle;
	private ImageButton ibGetBack;
	private TextView tvPhone, mTitle, mAddress1, mNewTime, mAddress2, mAdd;
	private ImageView ivProgress;
	private ListView lvCostDatail;
	/**
	 * takingOrder posts what=1 with the order id to this handler on every successful response, so
	 * another component has to assign it before a claim is made.
	 */
	public static Handler mHandler;
	/**
	 * The cost rows are backed by this list, which the detail callback clears and refills.
	 */
	List<ShoppingCarBean> carList = new ArrayList<ShoppingCarBean>();
	private CostAdapter mAdapter;
	private static final String TABLE_NAME = "OrderList";
	StuDBHelper stuDBHelper; // 数据库
	SQLiteDatabase db;
	Timer timer;
	double distance; // 距离
	DecimalFormat df; // 单位转换
	OrderResponseBean resBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);

		getOrderDetailDatas();
		mathDistance();
		initView();

		getDataHelper();
		if (!UHelper.isNetworkAvailable(this)) {
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * DistanceUtil gives metres, and the callback divides by 1000 to show kilometres, so df keeps
	 * at most one decimal and drops a trailing zero: 2345 m prints as "2.3" and 3000 m prints as
	 * "3".
	 */
	private void mathDistance() {
		// 封装成实体类
		LatLng pt1 = new LatLng(SessionManager.getInstance().getBDLocation()
				.getLatitude(), SessionManager.getInstance().getBDLocation()
				.getLongitude());
		// The extras carry the coordinates as strings, with "y" used as latitude and "x" as
		// longitude.
		LatLng pt2 = new LatLng(Double.parseDouble(getIntent().getExtras()
				.getString("y")), Double.parseDouble(getIntent().getExtras()
				.getString("x")));
		// 获取两点之间的距离
		distance = DistanceUtil.getDistance(pt1, pt2);
		this.df = new DecimalFormat("######0.#");

	}

	private void getDataHelper() {
		stuDBHelper = new StuDBHelper(OrderDetailsActivity.this,
				HomeMainActivity.DATABASE_NAME, null, 1);
		// The helper is opened with version 1 and is closed again in onDestroy.
		db = stuDBHelper.getReadableDatabase();
	}

	/**
	 * Read from the "order_id" extra, and sent again by takingOrder under the parameter name
	 * "orderid".
	 */
	int orderId;

	/**
	 * 获取数据
	 */
	private void getOrderDetailDatas() {
		orderId = getIntent().getExtras().getInt("order_id");
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(OrderDetailsActivity.this);
		params.put("orderID", orderId);
		mHttpClient.get(this, RUrl.GET_ORDER_BY_ENGINEE, params,
				new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils response) {
						// The views are filled only when the state is 1, and any other state
						// leaves the screen as it is.
						if (response.getState() == 1) {
							Gson gson = new Gson();
							resBean = gson.fromJson(response.getString("Data"),
									OrderResponseBean.class);
							tvPhone.setText("用户电话 " + resBean.getContactTel());
							mTitle.setText(resBean.getChannelName() + "\n\n"
									+ "距离 "
									+ df.format(distance / 1000) + "km");

							// The pipe is escaped because split takes a regex, in which a bare "|"
							// is alternation. For example, "Road A|Room 3" shows "Road A" and
							// reveals the second line with "Room 3", and any parts after the
							// second are not shown.
							String[] allAdd = resBean.getAddress().split(
									"\\|");
							mAddress1.setText(allAdd[0]);
							if (allAdd.length > 1) {
								mAddress2.setVisibility(View.VISIBLE);
								mAddress2.setText(allAdd[1]);
							}
							if (resBean.getMoreDetail() != null
									&& !resBean.getMoreDetail().isEmpty()) {
								mAdd.setVisibility(View.VISIBLE);
								mAdd.setText(resBean.getMoreDetail());
							}

							ImageLoader
									.getInstance()
									.displayImage(
											RUrl.PIC_URL
													+ resBean.getImages(),
											ivProgress);

							// Clearing first means a fetch started again by netState replaces the
							// rows instead of appending duplicates.
							carList.clear();
							carList.addAll(resBean.getShoppingCar());
							mAdapter.notifyDataSetChanged();

							if (resBean.getAppointmentTime() != null) {
								mNewTime.setVisibility(View.VISIBLE);
								mNewTime.setText("预约服务时间  "+resBean.getAppointmentTime());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						System.out.println();
					}
				});
	}

	private void initView() {
		ibGetBack = (ImageButton) findViewById(R.id.ib_getback);
		ibGetBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("订单详细");
		btTakeOrders = (Button) findViewById(R.id.bt_tack_orders);
		btTakeOrders.setOnClickListener(this);
		tvPhone = (TextView) findViewById(R.id.tv_takeorder_phone);
		mAddress1 = (TextView) findViewById(R.id.tv_get_order_address1);
		mAddress2 = (TextView) findViewById(R.id.tv_get_order_address2);
		mTitle = (TextView) findViewById(R.id.tv_get_order_title);
		ivProgress = (ImageView) findViewById(R.id.iv_order_state);
		lvCostDatail = (ListView) findViewById(R.id.lv_cost_detail);
		mAdd = (TextView) findViewById(R.id.tv_get_order_add);
		mNewTime = (TextView) findViewById(R.id.tv_new_add_time1);

		mAdapter = new CostAdapter();
		lvCostDatail.setAdapter(mAdapter);
		setImageSize(); // 设置图片大小
		final ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
		mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShowPopupWindow(OrderDetailsActivity.this, mRight,0);
			}
		});

	}

	/**
	 * 设置图片大小
	 */
	private void setImageSize() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		ViewGroup.LayoutParams para = ivProgress.getLayoutParams();
		// The image spans the screen less 15dp on each side, and its height is a fifth of that
		// width less 8dp. If dip2px returns 45 for 15 and 24 for 8, a 1080-pixel-wide screen gets
		// a 990 by 174 image.
		para.width = width - UHelper.dip2px(this, 15) * 2;
		para.height = (para.width / 5) - UHelper.dip2px(this, 8);
		ivProgress.setLayoutParams(para);
	}

	private void takingOrder() {
		// The button stays unclickable while the request is in flight, so repeated taps cannot
		// send duplicate claims. Both callbacks turn it back on.
		btTakeOrders.setClickable(false);
		System.out.println("已经禁止");
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(OrderDetailsActivity.this);
		params.put("mobile", SessionManager.getInstance().getUser().getMobile());
		params.put("orderid", orderId);
		params.put("token", SessionManager.getInstance().getUser().getToken());

		mHttpClient.get(this, RUrl.GETREPAIRLOCK_ORDERBYORDERID, params,
				new RequestCallBack(this) {
					@Override
					public void onStart(String uri) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils response) {
						// The message is sent before the state is checked, so it goes out for
						// failed claims too.
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = orderId;
						mHandler.sendMessage(msg);

						if (response.getState() == 1) {
							Intent mIntent = new Intent(
									OrderDetailsActivity.this,
									RoblistActivity.class);
							mIntent.putExtra("orderid", orderId);
							startActivity(mIntent);

						} else if (response.getState() == 0) {
							Intent mIntent = new Intent(
									OrderDetailsActivity.this,
									RoblistFailActivity.class);
							startActivity(mIntent);
						}
						finish();
						btTakeOrders.setClickable(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						// A network or server failure only re-enables the button, so the user can
						// try the claim again on this screen.
						btTakeOrders.setClickable(true);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_tack_orders:// "跳转"抢单成功"界面
			btTakeOrders.setClickable(false);
			takingOrder();
			break;
		case R.id.ib_getback:
			finish();
			break;
		}
	}

	class CostAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return carList != null ? carList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A view is inflated only when there is none to recycle, and its two text views are cached
		 * in the tag so reused rows skip findViewById. The price is shown with a "元" suffix.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_order_cost, null);
				holder.tvCostName = (TextView) convertView
						.findViewById(R.id.tv_cost_name);
				holder.tvCostMomey = (TextView) convertView
						.findViewById(R.id.tv_cost_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShoppingCarBean info = carList.get(position);
			holder.tvCostName.setText(info.getProductName());
			holder.tvCostMomey.setText(info.getProductPrice() + "元");
			return convertView;
		}

		private class ViewHolder {
			TextView tvCostName;
			TextView tvCostMomey;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Subject.getInstance().removeNetListener(this);
		// This releases the helper that getDataHelper opened.
		stuDBHelper.close();
	}

	@Override
	public void netState(int flag) {
		// Flag 0 shows the offline banner, and flag 1 hides it and requests the order again. Other
		// values are ignored.
		if (flag == 0) {
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		} else if (flag == 1) {
			findViewById(R.id.net_error).setVisibility(View.GONE);
			getOrderDetailDatas();
		}
	}

}
