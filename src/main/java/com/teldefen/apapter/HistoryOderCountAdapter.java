package com.teldefen.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.Entity.HistoryStatistics;
import com.teldefen.R;

import java.util.ArrayList;

/**
 * 历史统计表: 每月一行(月份, 订单数, 金额)
 */
public class HistoryOderCountAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HistoryStatistics> mList;

	class ViewHolder {
		private TextView mMonth;
		private TextView mNum;
		private TextView mMoney;
	}

	public HistoryOderCountAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setmList(ArrayList<HistoryStatistics> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
			convertView = mInflater.inflate(R.layout.item_his_order_stati, null);
			holder = new ViewHolder();
			holder.mMonth = (TextView) convertView.findViewById(R.id.tv_his_mon);
			holder.mNum = (TextView) convertView.findViewById(R.id.tv_his_order_num);
			holder.mMoney = (TextView) convertView.findViewById(R.id.tv_his_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryStatistics bean = mList.get(position);
		holder.mMonth.setText(bean.getCheckMonth());
		holder.mNum.setText(bean.getTotalNum());
		holder.mMoney.setText("¥" + bean.getTotalPrice());
		return convertView;
	}
}
