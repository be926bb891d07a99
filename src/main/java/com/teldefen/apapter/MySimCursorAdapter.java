/*
 * Lists Address entries as order cards, each with an icon, the first part of the address plus a
 * time, and a title; each card's button opens a full-screen popup for that entry. The popup shows
 * the title, the distance from the location held by SessionManager, the full address and the time.
 * Its last text view posts a message with what set to 1 and the entry's order id to the static
 * mHandler. The owner must assign mHandler, and the session must hold a location, before a popup
 * is opened.
 */
package com.teldefen.apapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldefen.Entity.Address;
import com.teldefen.R;
import com.teldefen.base.ClientApp;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.swip.SwipeMenuListView;
import com.teldefen.util.ImageLoaderOptionUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MySimCursorAdapter extends BaseAdapter {
	private Context mContext;
	private List<Address> mList;
	SwipeMenuListView mListView;

	public MySimCursorAdapter(Context context, ArrayList<Address> mlist,
			SwipeMenuListView mListView) {
		mContext = context;
		mList = mlist;
		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		final Address address = mList.get(i);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_welcome_layout, null);
			holder.mImageView = (ImageView) view
					.findViewById(R.id.img_welcome);
			holder.title1 = (TextView) view.findViewById(R.id.title1_welcome);
			holder.title = (TextView) view.findViewById(R.id.title_welcome);
			holder.mGetOrder = (TextView) view
					.findViewById(R.id.tv_get_this_order);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		address.getCategory();
		// The icon name is kept as the image's tag, so a recycled row that already shows it is not
		// reloaded. The URL is PIC_URL, then the stored centerUrl preference or its default
		// folder, then the icon name and .png.
		if (address.getIcon() != null
				&& !address.getIcon().equals(holder.mImageView.getTag())) {
			holder.mImageView.setTag(address.getIcon());
			ImageLoader.getInstance().displayImage(
					RUrl.PIC_URL
							+ ClientApp.getMsp().getString("centerUrl",
									"/Images/MenuIcon/Enginee/") + address.getIcon()
							+ ".png", holder.mImageView,
					ImageLoaderOptionUtil.getImageDisplayOption(0, ImageLoaderOptionUtil.ICON));
		}
		// Only the text before the first comma of the address goes on the card; for example, a,b,c
		// shows a.
		holder.title.setText(address.getAddress().split(",")[0] + "\n"
				+ address.getTime());
		holder.title1.setText(address.getTitle());

		holder.mGetOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Constructing the popup shows it at once; no reference to it is kept.
				new showPopupWindow(mContext, holder.mGetOrder,i);

			}
		});
		return view;
	}

	/**
	 * An inner class rather than a static one, so it reads the outer mList and mHandler; all setup
	 * and display happen in its constructor.
	 */
	public class showPopupWindow extends PopupWindow {
		public showPopupWindow(final Context mContext, View mGetOrder,
				final int i) {
			View view = View.inflate(mContext, R.layout.qiangdan_popupwindow,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			// A background drawable of colour 0, which is fully transparent, is set together with
			// outside touch and focus.
			ColorDrawable dw = new ColorDrawable(0);
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(mGetOrder, Gravity.CENTER, 0, 0);
			// When the finger lifts, a touch whose y lies below the top of ll_popup dismisses the
			// popup. Returning true consumes every touch on the content view.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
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
			this.update();
			TextView mText1 = (TextView) view.findViewById(R.id.tv_main_pop_1);
			TextView mText2 = (TextView) view.findViewById(R.id.tv_main_pop_2);
			TextView mText3 = (TextView) view.findViewById(R.id.tv_main_pop_3);
			TextView mText4 = (TextView) view.findViewById(R.id.tv_main_pop_4);

			// Y is read as the latitude and X as the longitude. Both are parsed from strings, so a
			// non-numeric value throws NumberFormatException.
			LatLng pt1 = new LatLng(SessionManager.getInstance()
					.getBDLocation().getLatitude(), SessionManager
					.getInstance().getBDLocation().getLongitude());
			LatLng pt2 = new LatLng(Double.parseDouble(mList.get(i).getY()),
					Double.parseDouble(mList.get(i).getX()));
			double distance = DistanceUtil.getDistance(pt1, pt2);
			mText1.setText(mList.get(i).getTitle());
			// DistanceUtil returns metres. Dividing by 1000 and formatting with at most one
			// decimal turns 2345 into 2.3 and 800 into 0.8, because the last integer digit is
			// mandatory.
			DecimalFormat df = new DecimalFormat("######0.#");
			mText2.setText("距离 " + df.format((distance / 1000.0)) + "km\n"
					+ mList.get(i).getAddress().replace(",", ""));
			mText3.setText(mList.get(i).getTime());
			mText4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes before the order id is posted to the handler.
					dismiss();
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = mList.get(i).getOrderID();
					mHandler.sendMessage(msg);
				}
			});
		}

	}

	public static Handler mHandler;
	int p = -1;

	class ViewHolder {
		TextView title, title2, title1, mGetOrder;
		ImageView mImageView;
	}
}
