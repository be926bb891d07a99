/*
 * Shows a schedule list in which each ScheduleBean is either a date header or an order entry. Both
 * layouts live in one row view, and only one is visible at a time. Tapping an entry opens
 * OrderDetailActivity with the order id as a string extra named orderid.
 */
package com.teldefen.apapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.Entity.ScheduleBean;
import com.teldefen.R;
import com.teldefen.activity.OrderDetailActivity;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
    private Context mContext;

    private List<ScheduleBean> mlist;


    public ScheduleAdapter(Context context, List<ScheduleBean> mList) {
        mContext = context;
        mlist = mList;
    }


    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

       final ScheduleBean bean = mlist.get(i);
        final ViewHolder holder;
        // Views are looked up once and kept in the tag, so recycled rows reuse them.
        if (view == null) {
        	holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_schedule, null);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_schedule_title);
            holder.tvDetail = (TextView) view.findViewById(R.id.tv_schedule_detail);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_schedule_time);
            holder.tvTitleData = (TextView) view.findViewById(R.id.tv_show_schedule_time);
            holder.layout = (LinearLayout) view.findViewById(R.id.schedule_item);
            holder.layout_title = (LinearLayout) view.findViewById(R.id.layout_show_data);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A non-null Dtime makes the row a header. Both branches set both visibilities, because a
        // recycled view may come from the other kind of row.
        if (bean.getDtime() != null) {
            holder.layout_title.setVisibility(View.VISIBLE);
            holder.layout.setVisibility(View.GONE);
            holder.tvTitleData.setText(bean.getDtime());
        }else{
            holder.layout_title.setVisibility(View.GONE);
            holder.layout.setVisibility(View.VISIBLE);
            holder.tvTime.setText(bean.getMinDate());
            holder.tvTitle.setText(bean.getChannelCode());
            holder.tvDetail.setText(bean.getAddress());
            // The listener is attached on every bind so it captures this row's bean. Header rows
            // keep whatever listener the view had, but their entry layout is hidden.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order id is turned into text with toString, so it must not be null.
                    mContext.startActivity(new Intent(mContext,OrderDetailActivity.class).putExtra("orderid",bean.getOrderID().toString()));
                }
            });
        }



        return view;
    }


    class ViewHolder {
        TextView tvTitle,tvDetail,tvTime,tvTitleData;
        LinearLayout layout,layout_title;
    }

}
