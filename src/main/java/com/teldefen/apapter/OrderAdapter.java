package com.teldefen.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.Entity.OrderAdapterBean;
import com.teldefen.R;

import java.util.List;

/**
 * 订单管理列表: 渠道名, 地址, 下单时间
 */
public class OrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OrderAdapterBean> mList;

	class ViewHolder {
		private TextView mTitle;
		private TextView mAddress;
		private TextView mDate;
	}

	public OrderAdapter(Context context, List<OrderAdapterBean> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_all_layout, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title_all);
			holder.mAddress = (TextView) convertView.findViewById(R.id.title1_all);
			holder.mDate = (TextView) convertView.findViewById(R.id.title2_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderAdapterBean bean = mList.get(position);
		holder.mTitle.setText(bean.getChannelName());
		holder.mAddress.setText(bean.getAddress());
		holder.mDate.setText(bean.getCreateDate());
		return convertView;
	}
}
