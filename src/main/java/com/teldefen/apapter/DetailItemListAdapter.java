package com.teldefen.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.Entity.DifferentOrder;
import com.teldefen.R;

import java.util.List;

/**
 * 某一对账状态下的订单: 服务类型, 时间, 金额
 */
public class DetailItemListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DifferentOrder> mList;

	class ViewHolder {
		private TextView mType;
		private TextView mTime;
		private TextView mPrice;
	}

	public DetailItemListAdapter(Context context, List<DifferentOrder> list) {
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
			convertView = mInflater.inflate(R.layout.item_detail_item_layout, null);
			holder = new ViewHolder();
			holder.mType = (TextView) convertView.findViewById(R.id.tv_item_type);
			holder.mTime = (TextView) convertView.findViewById(R.id.tv_this_service_time);
			holder.mPrice = (TextView) convertView.findViewById(R.id.tv_this_service_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DifferentOrder order = mList.get(position);
		holder.mType.setText(order.getChannelName());
		holder.mTime.setText(order.getCreateDate());
		holder.mPrice.setText("¥" + order.getTotalPrice());
		return convertView;
	}
}
