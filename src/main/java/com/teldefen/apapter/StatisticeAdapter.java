/*
 * Shows one statistics row per DetailContent, made of an icon, a label, an order count and a
 * yuan-prefixed total. Each row's icon is the drawable id at the same index in the pic array, so
 * that array must have at least as many entries as the list. Row views are recycled through a view
 * holder.
 */
package com.teldefen.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.Entity.DetailContent;
import com.teldefen.R;

import java.util.List;

public class StatisticeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    
    class ViewHolder{
		private ImageView mTypeImg;
		private TextView mType;
		private TextView mOrder;
		private TextView mMoney;
		private ImageView mClick;
	}
	private List<DetailContent> details;
	/**
	 * The three-element default is replaced by the constructor's array, so the real size is
	 * whatever the caller passes.
	 */
	private int[] pic = new int[3];
	public StatisticeAdapter(Context context,List<DetailContent> details,int[] pic) {
		mContext = context;
		this.details = details;
		mInflater = LayoutInflater.from(context);
		this.pic = pic;
	}
	
	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_statistice_layout, null);
			holder = new ViewHolder();
			holder.mTypeImg = (ImageView)convertView.findViewById(R.id.iv_first_flag);
			holder.mType = (TextView)convertView.findViewById(R.id.tv_different_item);
			holder.mOrder = (TextView)convertView.findViewById(R.id.tv_order_num);
			holder.mMoney = (TextView)convertView.findViewById(R.id.tv_order_all_money);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is chosen by position. With three details, pic needs indexes 0 to 2, and a
		// shorter array throws ArrayIndexOutOfBoundsException.
		holder.mTypeImg.setBackgroundResource(pic[position]);
		holder.mType.setText(details.get(position).getTotalFlag());
		// getTotalNum and getTotalPrice must not be null, because toString is called on both.
		holder.mOrder.setText(details.get(position).getTotalNum().toString());
		holder.mMoney.setText("¥"+details.get(position).getTotalPrice().toString());
		return convertView;
	}

	
}
