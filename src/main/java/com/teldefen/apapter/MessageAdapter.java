/*
 * Renders a chat-style list of MessageDetail entries in three layouts: a time separator, a message
 * from the signed-in member, and a message from anyone else. getView first picks and inflates the
 * layout, then fills it, so the two condition chains must test the same things in the same order.
 * convertView is ignored, and every call inflates a fresh row.
 */
package com.teldefen.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.Entity.MessageDetail;
import com.teldefen.R;
import com.teldefen.base.SessionManager;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<MessageDetail> msgList;
    private Context mContext;
    private LayoutInflater mInflater;

    public MessageAdapter(List<MessageDetail> m_msgList, Context context) {
        msgList = m_msgList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();

        View view;

        // A non-null time marks a separator row. That check comes first, so such an entry is never
        // drawn as a message even if it also has a sender. Otherwise the sender id is compared
        // with the member id of the session user to choose the self layout.
        if (msgList.get(position).getTime() != null) {
            view = mInflater.inflate(R.layout.item_show_time, null);
            holder.mTime = (TextView) view.findViewById(R.id.tv_exchange_time);

        } else if (msgList.get(position).getEID().intValue()==SessionManager.getInstance().getUser().getMemberID()) {
            view = mInflater.inflate(R.layout.item_self_say, null);
            holder.mName1 = (TextView) view.findViewById(R.id.tv_exchange_name_self);
            holder.mMsg1 = (TextView) view.findViewById(R.id.tv_exchange_msg_self);
        } else {
            view = mInflater.inflate(R.layout.item_other_asy, null);
            holder.mName = (TextView) view.findViewById(R.id.tv_exchange_name);
            holder.mMsg = (TextView) view.findViewById(R.id.tv_exchange_msg);
        }

        // This chain must mirror the one above. Each layout looked up only its own TextViews, and
        // the holder's other fields stay null.
        if (msgList.get(position).getTime() != null) {
            holder.mTime.setText(msgList.get(position).getTime());
        } else if (msgList.get(position).getEID().intValue()==SessionManager.getInstance().getUser().getMemberID()) {
            holder.mName1.setText(msgList.get(position).getName());
            holder.mMsg1.setText(msgList.get(position).getMessage());
        } else {
            holder.mName.setText(msgList.get(position).getName());
            holder.mMsg.setText(msgList.get(position).getMessage());
        }

        return view;
    }

    class ViewHolder {
        LinearLayout mLayout1, mLayout2;
        TextView mName, mMsg, mName1, mMsg1, mTime;

    }
}
