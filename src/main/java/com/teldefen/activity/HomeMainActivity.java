/*
 * Home screen for a logged-in engineer. It shows the session user's profile in a left drawer and
 * lists orders kept in the local SQLite table OrderList; that list is reloaded on every resume and
 * on every broadcast with the dynamic action. Handlers placed in static fields of
 * OrderDetailsActivity, MySimCursorAdapter and MyReceiver let those classes call back here. They
 * can delete one order, claim an order over HTTP, or wipe the table. A successful claim response
 * removes the local row and then opens a result screen. The activity also schedules a repeating
 * one-minute alarm broadcast, starts the heartbeat service and shows a banner while the network
 * listener reports no connection.
 */
package com.teldefen.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldefen.Entity.Address;
import com.teldefen.Entity.LoginBean;
import com.teldefen.R;
import com.teldefen.apapter.MySimCursorAdapter;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.service.ServerHeartService;
import com.teldefen.sql.StuDBHelper;
import com.teldefen.swip.SwipeMenu;
import com.teldefen.swip.SwipeMenuCreator;
import com.teldefen.swip.SwipeMenuItem;
import com.teldefen.swip.SwipeMenuListView;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.MyReceiver;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Acts as the click listener for the drawer entries and the top bar, and as a network listener
 * whose netState toggles the offline banner.
 */
public class HomeMainActivity extends ParentActivity implements View.OnClickListener,NetWorkStateListener {
	TextView mTitle;
	private LinearLayout mLayoutStatistice;
	private DrawerLayout mDrawerLayout;
	private ImageView mImageView;
	private TextView tv_u_phone;
	private LinearLayout wdzh_layout;
	private LinearLayout wdzl_layout;
	private LinearLayout wdsz_layout;
	private TextView tv_u_name;

	private SwipeMenuListView mListView;
	private LinearLayout mRight;
	/**
	 * Both are filled by initDatas; imgUrl is also passed to MyInformationActivity as the "picurl"
	 * extra.
	 */
	String account, imgUrl;

	/**
	 * The same instance is handed to querydb on every lookup in deleteOrder and searchOrder.
	 */
	Address address = new Address();
	private TextView tvAccount;
	/**
	 * db and stuDBHelper are recreated by each database method, which opens and closes its own
	 * connection instead of keeping one open.
	 */
	SQLiteDatabase db;
	StuDBHelper stuDBHelper;
	/**
	 * Set by the adapter handler just before getOrder runs, and read again when the claim response
	 * arrives.
	 */
	int orderid;
	int number;
	MySimCursorAdapter adapter;
	private LinearLayout cehuadianji;
	private TextView tvCityShow;
	// 退出程序
	private long exitTime = 0;
	private Cursor cursor;// 定义一个游标

	public static final String DATABASE_NAME = "OrderSqlite.db"; // 数据库名称
	public static final String TABLE_NAME = "OrderList";
	boolean isCheckToken;
	String isOK;
	String tellnumber;
	String token;
	private TextView mTextEngineerType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homemain_activity);

		// Registers with the shared Subject so netState gets connectivity updates; onDestroy
		// removes the net listener again.
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);
		setLock();

		init();

		initDatas();

		// This receiver drives list reloads; onDestroy unregisters it.
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(DYNAMICACTION);
		filter_dynamic.addAction(TCDL);
		registerReceiver(dynamicReceiver, filter_dynamic);

		// A message with what == 1 deletes the row whose OrderID equals msg.obj; the object goes
		// through its string form, so an obj of 42 becomes "42" and then 42.
		OrderDetailsActivity.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					deleteOrder(Integer.parseInt("" + msg.obj));

				}
			}

		};

		// A message with what == 1 must carry an Integer order id; it is stored in orderid and the
		// claim request is sent at once.
		MySimCursorAdapter.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					orderid = (Integer) msg.obj;

					System.out.println("抢单===" + orderid);

					getOrder();
				}
			}

		};
		// Passing null as the where clause deletes every row of OrderList; the list on screen only
		// changes at the next searchOrder.
		MyReceiver.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					stuDBHelper = new StuDBHelper(HomeMainActivity.this,
							DATABASE_NAME, null, 1);
					db = stuDBHelper.getReadableDatabase();
					db.delete(TABLE_NAME, null, null);
					db.close();

				}
			}

		};
		
		// Started on every creation of this activity.
		Intent intent = new Intent(HomeMainActivity.this,
				ServerHeartService.class);
		startService(intent);
	}

	private void setLock() {
		// Fires the "ELITOR_CLOCK" broadcast right away and then every 60000 ms, waking the
		// device. The request code and flags are both 0, so a second call with an equal intent
		// reuses the same PendingIntent and replaces the earlier alarm.
		Intent intent = new Intent("ELITOR_CLOCK");
		intent.putExtra("msg", "你该打酱油了");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				60000, // 每分钟进行一次提醒
				pi);
		System.out.println("once");

	}

	/** 获取控件对象 */
	private void init() {
		// Must run before initDatas, which writes into the views looked up here.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(new DemoDrawerListener());

		mRight = (LinearLayout) findViewById(R.id.layout_right);
		mTitle = (TextView) findViewById(R.id.title);
		mImageView = (ImageView) findViewById(R.id.iv_uhead);
		tv_u_name = (TextView) findViewById(R.id.tv_uname);
		tv_u_phone = (TextView) findViewById(R.id.tv_uphone);
		wdzl_layout = (LinearLayout) findViewById(R.id.wdzl_layout);
		wdzh_layout = (LinearLayout) findViewById(R.id.wdzh_layout);
		wdsz_layout = (LinearLayout) findViewById(R.id.wdsz_layout);
		mLayoutStatistice = (LinearLayout) findViewById(R.id.zdtj_layout);
		cehuadianji = (LinearLayout) findViewById(R.id.cehuadianji);
		mListView = (SwipeMenuListView) findViewById(R.id.lv_order_list);
		tvAccount = (TextView) findViewById(R.id.tv_home_acount);
		tvCityShow=(TextView) findViewById(R.id.tv_mian_city);
		mTextEngineerType=(TextView) findViewById(R.id.radio_gongchengshi);
		tvCityShow = (TextView) findViewById(R.id.tv_mian_city);
		findViewById(R.id.layout_top).setOnClickListener(this);
		mRight.setOnClickListener(this);
		wdzl_layout.setOnClickListener(this);
		wdzh_layout.setOnClickListener(this);
		wdsz_layout.setOnClickListener(this);
		cehuadianji.setOnClickListener(this);
		mLayoutStatistice.setOnClickListener(this);
		// The adapter is built over mlist itself, so searchOrder must refill that list in place
		// rather than replace it; mlist is a field initializer and is already set when onCreate
		// runs.
		adapter = new MySimCursorAdapter(this, mlist, mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mItemListener);
		setDeleteButton();
	}

	private void initDatas() {
		// Assumes the session already holds a logged-in user; every profile field shown comes from
		// that LoginBean.
		SessionManager manager = SessionManager.getInstance();
		LoginBean bean = manager.getUser();
		// The photo URL is the PIC_URL base followed by the user's photo path.
		imgUrl = RUrl.PIC_URL + bean.getPhotoImage();
		tv_u_name.setText(bean.getRealName());
		tv_u_phone.setText(bean.getMobile());
		tvCityShow.setText(bean.getMembership());
		mTextEngineerType.setText(bean.getEngineerType());
		account = bean.getAccount();
		mTitle.setText(bean.getEngineerType());
		ImageLoader.getInstance().displayImage(imgUrl, mImageView);
	}

	@Override
	public void onClick(View v) {
		// Each drawer entry opens its screen and closes the drawer, cehuadianji opens the drawer,
		// and layout_right shows the popup menu.
		switch (v.getId()) {
		case R.id.wdzl_layout:
			startActivity(new Intent(this, MyInformationActivity.class).putExtra("picurl", imgUrl));
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.wdzh_layout:
			Intent intent = new Intent(this, MyAccountActivity.class);
			startActivity(intent);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;

		case R.id.wdsz_layout:// 设置
			Intent mIntent = new Intent(this, SetupActivity.class);
			startActivity(mIntent);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.zdtj_layout:// 订单
			startActivity(new Intent(this, OrderStatisticsActivity.class));
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.id.cehuadianji: // 侧滑菜单
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;

		case R.id.layout_right:// 右上角鼠标点击
			// The popup shows itself from its constructor, so the instance is not kept.
			new showPopupWindow(this, mRight);
			break;
		}
	}

	// 抢单请求
	protected void getOrder() {
		// Sends a GET with the user's mobile and token from the session plus the order id taken
		// from orderid.
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(this);
		params.put("mobile", SessionManager.getInstance().getUser()
				.getMobile());
		params.put("orderid", orderid);
		params.put("token", SessionManager.getInstance().getUser()
				.getToken());

		mHttpClient.get(this, RUrl.GETREPAIRLOCK_ORDERBYORDERID, params, new RequestCallBack(
				HomeMainActivity.this) {

			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JsonUtils response) {
				// The local row is removed before the state is checked. State 1 opens
				// RoblistActivity with the order id, state 0 opens RoblistFailActivity, and any
				// other state only deletes.
				deleteOrder(orderid);
				if (response.getState() == 1) {
					Intent mIntent = new Intent(HomeMainActivity.this,
							RoblistActivity.class);
					mIntent.putExtra("orderid", orderid);
					startActivity(mIntent);
				} else if (response.getState() == 0) {
					Intent mIntent = new Intent(HomeMainActivity.this,
							RoblistFailActivity.class);
					startActivity(mIntent);
				} 
			}

			// On failure the row stays in the table and nothing is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
			}
		});

	}

	// 删除表选中条目
	protected void deleteOrder(int orderID) {
		// Only rows whose OrderID matches are deleted, with the id bound as a string: 42 becomes
		// "42". If no row matches, nothing is removed. The list on screen is not reloaded here.
		stuDBHelper = new StuDBHelper(this, DATABASE_NAME, null, 1);
		stuDBHelper.querydb(this, address);
		db = stuDBHelper.getReadableDatabase();
		String whereClause = "OrderID=?";
		String[] whereArgs = { orderID + "" };
		// 调用 delete 方法删除
		db.delete(TABLE_NAME, whereClause, whereArgs);
		// 释放掉 db 的实例
		db.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two presses within 2000 ms exit. Presses at 10000 and 11500 ms finish the activity
			// and end the process with status 1. Presses at 10000 and 12500 ms show the hint a
			// second time and reset the stamp.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();

			} else {
				finish();
				System.exit(1);
			}
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Rows in display order; the click and swipe handlers index into it with the list position.
	 */
	private ArrayList<Address> mlist = new ArrayList<Address>();

	// 从数据库查询

	protected void searchOrder() {
		try {
			// Reads every row. Inserting each at index 0 reverses the cursor order, so the row
			// returned last is shown first. Any exception is only printed, and if it happens after
			// the clear the adapter is not notified.
			stuDBHelper = new StuDBHelper(this, DATABASE_NAME, null, 1);
			stuDBHelper.querydb(this, address);
			db = stuDBHelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			mlist.clear();
			// For an empty table moveToFirst is false, so the list stays empty and the adapter is
			// still notified.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Address maddress = new Address();
					maddress.setAddress(cursor.getString(cursor
							.getColumnIndex("Address")));
					maddress.setCategory(cursor.getString(cursor
							.getColumnIndex("Category")));
					maddress.setOrderID(cursor.getInt(cursor
							.getColumnIndex("OrderID")));
					maddress.setTime(cursor.getString(cursor
							.getColumnIndex("Time")));
					maddress.setTitle(cursor.getString(cursor
							.getColumnIndex("Title")));
					maddress.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
					maddress.setX(cursor.getString(cursor
							.getColumnIndex("X")));
					maddress.setY(cursor.getString(cursor
							.getColumnIndex("Y")));
					mlist.add(0, maddress);
					cursor.moveToNext();
				}

			}
			cursor.close();
			db.close();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows rows deleted or added while other screens were in front.
		searchOrder();
	}

	@Override
	protected void onDestroy() {

		if (dynamicReceiver != null) {
			unregisterReceiver(dynamicReceiver);
		}
		Subject.getInstance().removeNetListener(this);
		super.onDestroy();
	}

	private void setDeleteButton() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The first item is a blank 65 dp white spacer and the second is the 100 dp delete
				// button, which is why the click handler treats index 1 as delete.
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0xFF,
						0xFF)));
				openItem.setWidth(dp2px(65));
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE3, 0x86,
						0x0D)));
				// set item width
				deleteItem.setWidth(dp2px(100));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The position maps straight into mlist. That Address goes to deletedb, and the
				// list is then reloaded from the table.
				if (index == 1) {// 第一项是空白,第二项"删除"
					stuDBHelper = new StuDBHelper(HomeMainActivity.this,
							DATABASE_NAME, null, 1);
					stuDBHelper.deletedb(HomeMainActivity.this, mlist.get(position));
					searchOrder();
				}
			}
		});
	}

	/**
	 * At a density of 2.0, 65 dp gives 130 px; the cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	//点击列表中的条目
	 AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // Passes the row's order id and its X and Y strings to the detail screen.
	            Intent intent = new Intent();
	            intent.putExtra("order_id", mlist.get(position).getOrderID());
	            intent.putExtra("x", mlist.get(position).getX());
	            intent.putExtra("y", mlist.get(position).getY());
	            intent.setClass(HomeMainActivity.this, OrderDetailsActivity.class);
	            startActivity(intent);
	        }
	    };

	    @Override
	    public void netState(int flag) {
	    	// 0 shows the offline banner, 1 hides it, and any other value leaves it unchanged.
	    	if(flag==0){
	    		findViewById(R.id.net_error).setVisibility(View.VISIBLE);
	    	}else if(flag==1){
	    		findViewById(R.id.net_error).setVisibility(View.GONE);
	    	}
	    }
	/**
	 * A full-screen, focusable popup anchored below the given view. Its transparent background
	 * together with outside-touchable lets touches outside the popup dismiss it.
	 */
	public class showPopupWindow extends PopupWindow {
		public showPopupWindow(final Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.right_btn_popupwindow,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0);
			// 设置SelectPicPopupWindow弹出窗体的背景
			setBackgroundDrawable(dw);
			setOutsideTouchable(true);
			// 设置SelectPicPopupWindow弹出窗体的布局
			setContentView(view);
			showAsDropDown(parent);

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A release whose y lies below the top edge of ll_popup dismisses the popup;
					// returning true consumes every touch that reaches the root view.
					int height = v.findViewById(R.id.ll_popup).getTop();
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

			LinearLayout mExchangeLayout = (LinearLayout) view
					.findViewById(R.id.tv_pop_1);
			LinearLayout mOrderFormLayout = (LinearLayout) view
					.findViewById(R.id.tv_pop_2);
			LinearLayout mClearLayout = (LinearLayout) view.findViewById(R.id.layout_pop_3);
			LinearLayout mScheduleLayout = (LinearLayout) view.findViewById(R.id.layout_pop_4);
			// On this screen the first-page entry is hidden and the clear-orders entry is shown.
			view.findViewById(R.id.layout_first_page).setVisibility(View.GONE);
			mClearLayout.setVisibility(View.VISIBLE);
			mExchangeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(HomeMainActivity.this,
							ExchangeActivity.class));
					dismiss();
				}
			});
			mOrderFormLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(HomeMainActivity.this,
							ActivityOrderForm.class));
					dismiss();
				}
			});
			mClearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed first so the confirm dialog is not shown under the popup.
					dismiss();
					showEnsureDialog();
				}

			});
			mScheduleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, ScheduleActivity.class));
					dismiss();
				}
			});
		}
		
		
		/**
		 * 确认是否清除所有订单的 dialog
		 **/
		protected void showEnsureDialog() {
			// Confirming deletes every row in OrderList and reloads the list; the neutral button
			// only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(HomeMainActivity.this,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("清除订单");
			builder.setMessage("确定清除所有订单");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stuDBHelper = new StuDBHelper(HomeMainActivity.this,
									DATABASE_NAME, null, 1);
							db = stuDBHelper.getReadableDatabase();
							db.delete(TABLE_NAME, null, null);
							db.close();
							searchOrder();
						}
					});

			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			builder.create().show();

		}
		
	}

	/**
	 * Every callback is empty; the drawer needs no extra reaction.
	 */
	private class DemoDrawerListener implements DrawerLayout.DrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		public void onDrawerClosed(View drawerView) {
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}
	}

	// 定义动态广播的Action
	static String DYNAMICACTION = "com.shangmele";
	String TCDL = "tuichudenglu";
	private int connectCount = 0;
	// 定义广播的组件
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("接收自定义动态注册广播消息");
			// 获取Intent中的Action
			if (intent.getAction().equals(DYNAMICACTION)) {
				// 获取Intent中的Extra
				System.out.println("接收自定义动态注册广播消息");
				intent.getIntExtra("type", 0);
				// A type of 1 plays the notify sound, and the player is released when playback
				// completes; every broadcast with this action reloads the list.
				if (intent.getIntExtra("type", 0) == 1) {
					 MediaPlayer mediaPlayer =
					 MediaPlayer.create(HomeMainActivity.this,
					 R.raw.notify2);
					 mediaPlayer.start();
					 mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						 public void onCompletion(MediaPlayer mp) {
							 mp.release();// 播放完释放
						 }
					 });
				}
				searchOrder();
			}

			// When connected a toast is shown; otherwise the receiver unregisters itself.
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				if (isNet()) {
					UHelper.showToast(HomeMainActivity.this, "网络已连接");
				} else {
					if (dynamicReceiver != null) {
						unregisterReceiver(dynamicReceiver);
					}
				}
			}

		}
	};
}
