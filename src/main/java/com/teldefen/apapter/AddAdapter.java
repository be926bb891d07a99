/*
 * Binds a list of AddServcieBean items into rows that show the product name, the price after a yen
 * sign and a fixed label, and reports taps through the static handler. Tapping a row's label posts
 * a message with what set to 1 and the row's SKU as obj to mHandler, so the owner must assign
 * mHandler before any row is tapped. DeleteOneItem sends OrderID and ProductID to the delete
 * endpoint. When the response state is 1, it posts the same kind of message for the given
 * position.
 */
package com.teldefen.apapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.Entity.AddServcieBean;
import com.teldefen.R;
import com.teldefen.base.RUrl;
import com.teldefen.request.RFAsyncHttpClient;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;

import java.util.List;

import org.apache.http.Header;

public class AddAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    int flag;

    private List<AddServcieBean> carList;
    /**
     * Static, so every instance shares it. The class only sends to it, so whoever shows the list
     * must set it and handle messages whose what is 1.
     */
    public static Handler mHandler;
    /**
     * Order the rows belong to; DeleteOneItem sends it as OrderID.
     */
    int OrderId;
    public AddAdapter(Context context, List<AddServcieBean> m_carList,int OrderId) {
        mContext = context;
        carList = m_carList;
        this.OrderId=OrderId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return carList.size();
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // The three TextViews are looked up once for each newly inflated row; a recycled row gets
        // them back through the ViewHolder stored as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shopping_car, null);
            holder = new ViewHolder();
            holder.mType = (TextView) convertView.findViewById(R.id.tv_shopping_car_type);
            holder.mMoney = (TextView) convertView.findViewById(R.id.tv_shopping_car_money);
            holder.mDelete = (TextView) convertView.findViewById(R.id.tv_delete_cost);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mType.setText(carList.get(position).getProduct());
        holder.mMoney.setText("¥" + carList.get(position).getPrice());
        holder.mDelete.setText("确定");
        // A new listener is attached on every bind so it captures the current position; a recycled
        // row never keeps the listener of the row it showed before.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                carList.get(position).getSKU();
                Message msg=Message.obtain();
                msg.what=1;
                msg.obj=carList.get(position).getSKU();
                mHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

	protected void DeleteOneItem(String ProductID, final int position) {
		RFAsyncHttpClient mHttpClient = new RFAsyncHttpClient();
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(mContext);
		params.put("OrderID", OrderId);
		params.put("ProductID", ProductID);
		mHttpClient.get(mContext, RUrl.DELETE_COST, params,
				new RequestCallBack(mContext) {
					@Override
					public void onStart(String requestUrl) {
						
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils resp) {
						// Only state 1 counts as success. The message then carries the SKU read
						// from carList at reply time, so position must still be a valid index when
						// the reply arrives.
						if (resp.getState()==1) {
							Message msg=Message.obtain();
			                msg.what=1;
			                msg.obj=carList.get(position).getSKU();
			                mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable throwable) {
						System.out.println();
					}

				});
	}

    class ViewHolder {
        private TextView mType;
        private TextView mMoney;
        private TextView mDelete;
    }
}
