/*
 * Shows the signed-in user's profile screen: name and phone from the session, a QR code for a
 * stored code, and a list of uploaded records fetched by user id. onCreate registers for
 * network-state callbacks, starts an asynchronous load of the intent's picture into mBp, builds
 * the views and then requests the records. A successful response replaces mList and refreshes
 * MyInfoAdapter, and tapping a row opens ImageShower with the full image. Tapping the small QR
 * opens a full-screen popup that encodes the same text at 600 pixels, passing mBp to the encoder.
 * netState toggles the error banner and reloads when the network returns.
 */
package com.teldefen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldefen.Entity.InfoDetails;
import com.teldefen.Entity.LoginBean;
import com.teldefen.R;
import com.teldefen.base.ClientApp;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.EncodingHandler;
import com.teldefen.util.ImageLoaderOptionUtil;
import com.teldefen.util.ImageShower;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyInformationActivity extends ParentActivity implements View.OnClickListener, NetWorkStateListener {
	private TextView tvTitle;
	private ListView lvMyInfo;
	private TextView tvName, tvPhone;
	private ImageButton ibGetBack;
	private ArrayList<InfoDetails> mList;
	private MyInfoAdapter mAdapter;
	/**
	 * The popup overwrites qrcodeBitmap with its larger code. mBp stays null until the image load
	 * finishes, so the popup uses whatever value it holds when opened.
	 */
	Bitmap qrcodeBitmap,mBp;
	private ImageView mScan;
	/**
	 * myMessage is built once in initView and reused by the popup, so both QR codes carry the same
	 * text.
	 */
	String IdCard,myMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);
		mList = new ArrayList<InfoDetails>();
		String picUrl = getIntent().getStringExtra("picurl");
		// loadImage is asynchronous and its listener only stores the bitmap; no view is updated
		// when it completes.
		ImageLoader.getInstance().loadImage(picUrl, new SimpleImageLoadingListener() {
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mBp = loadedImage;
			}
		});
		// initView must run before initDatas, because the success callback calls
		// mAdapter.notifyDataSetChanged and mAdapter is created in initView.
		initView();
		initDatas();
		// The request is still sent while offline; the banner stays until netState receives flag
		// 1, which hides it and retries.
		if (!UHelper.isNetworkAvailable(MyInformationActivity.this)) {
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShowPopupWindow(MyInformationActivity.this, mRight, 99);
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.title_my_info);
		mScan = (ImageView) findViewById(R.id.iv_self_2vma);
		mScan.setOnClickListener(this);
		IdCard = ClientApp.getMsp().getString("IdentityCard", "");
		// The QR payload depends only on the stored "code" preference appended to a fixed base.
		String Code = ClientApp.getMsp().getString("code", "");
		myMessage = "http://203.0.113.10/engineers/" + Code;
		try {
			// This is the 200-pixel thumbnail. If encoding throws, qrcodeBitmap stays null and the
			// image view is left empty.
			qrcodeBitmap = EncodingHandler
					.createQRCode(myMessage, 200, null);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		mScan.setImageBitmap(qrcodeBitmap);
		ibGetBack = (ImageButton) findViewById(R.id.ib_getback);
		ibGetBack.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_mi_name);
		tvPhone = (TextView) findViewById(R.id.tv_mi_phone);
		lvMyInfo = (ListView) findViewById(R.id.lv_my_info);
		mAdapter = new MyInfoAdapter();
		lvMyInfo.setAdapter(mAdapter);
		lvMyInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();// 创建Intent对象
				// 将大图地址以big_url装入Intent
				intent.putExtra("big_url", RUrl.PIC_URL + mList.get(position).getAddress());
				intent.setClass(MyInformationActivity.this, ImageShower.class);// 设置要启动的Activity
				MyInformationActivity.this.startActivity(intent);// 启动一个新的Activity

			}
		});
		// A null user from the session would throw at getRealName.
		LoginBean login = SessionManager.getInstance().getUser();
		tvName.setText(login.getRealName());
		tvPhone.setText(login.getMobile());
	}

	private void initDatas() {
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		// When "userId" is missing, EID 0 is sent.
		int eid = ClientApp.getMsp().getInt("userId", 0);
		Log.e("TAG", "eid=" + eid);
		params.put("EID", eid);
		mHttpClient.get(this, RUrl.GET_DETAILBYEID, params, new RequestCallBack(this) {
			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JsonUtils response) {
				Log.e("TAG", "State=" + response.getState());
				// Only state 1 with a non-empty "Data" list replaces the rows. Any other response
				// keeps the current list, so a retry after reconnecting never blanks the screen.
				if (response.getState() == 1) {
					ArrayList<InfoDetails> list = response.getEntityList("Data", new InfoDetails());
					if (list != null && list.size() != 0) {
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			// Failures are ignored and the list keeps its current contents.
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_self_2vma:
			// This is the inner showPopupWindow class below, not the ShowPopupWindow utility used
			// for the right-hand icon.
			new showPopupWindow(MyInformationActivity.this, mScan);
			break;
		case R.id.ib_getback:
			finish();
			break;
		}
	}

	/**
	 * getItem and getItemId return fixed values; the click handler reads mList itself.
	 */
	public class MyInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_myinfo, null);
				holder.ivShowImage = (ImageView) convertView.findViewById(R.id.iv_show_image);
				holder.tvInfoTitle = (TextView) convertView.findViewById(R.id.tv_info_title);
				holder.tvUploadDate = (TextView) convertView.findViewById(R.id.tv_upload_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InfoDetails info = mList.get(position);
			holder.tvInfoTitle.setText(info.getDescription());
			holder.tvUploadDate.setText(info.getCreateDate());
			Log.e("TAG", "=====url=====" + info.getAddress());
			// The thumbnail URL is RUrl.PIC_URL followed by the record's small-image path.
			ImageLoader.getInstance().displayImage(RUrl.PIC_URL + info.getSmallImage(), holder.ivShowImage,
					ImageLoaderOptionUtil.getImageDisplayOption(0, ImageLoaderOptionUtil.INFO_PIC));
			return convertView;
		}

		private class ViewHolder {
			ImageView ivShowImage;
			TextView tvInfoTitle;
			TextView tvUploadDate;
		}

		private ViewHolder holder;
	}

	/**
	 * The constructor builds the window and also shows it centred over parent, so creating one is
	 * enough to display it.
	 */
	public class showPopupWindow extends PopupWindow {

		public showPopupWindow(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.erweima_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			// The popup gets a transparent background drawable together with outside-touchable and
			// focusable.
			ColorDrawable dw = new ColorDrawable(0);
			setBackgroundDrawable(dw);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A release below the top of ll_popup dismisses the window. For example, with
					// that top at 300, a release at y=450 closes it and one at y=120 does not.
					// Returning true consumes every touch.
					int height = v.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP && y > height) {
						dismiss();
					}
					return true;
				}
			});
			update();
			ImageView mImage = (ImageView) view.findViewById(R.id.iv_pop_erweima);
			try {
				// The 600-pixel code replaces the thumbnail bitmap in qrcodeBitmap. The thumbnail
				// view keeps its own bitmap.
				qrcodeBitmap = EncodingHandler
						.createQRCode(myMessage, 600, mBp);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			mImage.setImageBitmap(qrcodeBitmap);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the network listener stops netState from touching this activity's views after
		// it is destroyed.
		Subject.getInstance().removeNetListener(this);
	}

	@Override
	public void netState(int flag) {
		// Only flags 0 and 1 change anything; any other value is ignored.
		if (flag == 0) {
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		} else if (flag == 1) {
			findViewById(R.id.net_error).setVisibility(View.GONE);
			initDatas();
		}

	}
}
