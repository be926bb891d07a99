/*
 * Shows the cart entries of one order as rows with a product name and a yuan-prefixed price, and
 * lets each row's delete button ask the server to remove that product from the order. A delete
 * sends OrderID and ProductID to DELETE_COST. When the response state is 1, it posts a message
 * with what 1 and the row position to the static handler. The adapter never removes the item from
 * its own list; whoever owns the handler must do that and refresh the view.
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

import com.teldefen.Entity.ShoppingCarBean;
import com.teldefen.R;
import com.teldefen.base.RUrl;
import com.teldefen.request.RFAsyncHttpClient;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;

import java.util.List;

import org.apache.http.Header;

public class ShoppingCarAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ShoppingCarBean> carList;
    /**
     * OrderId is sent as "OrderID" with every delete request. When flag differs from 1, the delete
     * button is hidden on the rows being bound.
     */
    int OrderId;
    int flag;
    /**
     * A single handler is shared by every instance. It must be assigned before any delete
     * succeeds, since the success path calls sendMessage on it directly.
     */
    public static Handler mHandler;
    class ViewHolder{
		private TextView mType;
		private TextView mMoney;
		private TextView mDelete;
	}
	public ShoppingCarAdapter(Context context,List<ShoppingCarBean> cars,int OrderId,int flag) {
		mContext = context;
		carList = cars;
		this.OrderId = OrderId;
		this.flag = flag;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated and its three text views are looked up only once. Recycled
		// views reuse the holder stored in their tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_shopping_car, null);
			holder = new ViewHolder();
			holder.mType = (TextView)convertView.findViewById(R.id.tv_shopping_car_type);
			holder.mMoney = (TextView)convertView.findViewById(R.id.tv_shopping_car_money);
			holder.mDelete = (TextView)convertView.findViewById(R.id.tv_delete_cost);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mType.setText(carList.get(position).getProductName());
		// getProductPrice must not be null, because toString is called on it.
		holder.mMoney.setText("¥"+carList.get(position).getProductPrice().toString());
		if (flag != 1) {
			holder.mDelete.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind, so the captured position always matches the row
		// now shown, even on a recycled view.
		holder.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ProductID = carList.get(position).getProductID();
				DeleteOneItem(ProductID,position);
			}
		});
		return convertView;
	}
	/**
	 * Request parameters start from the builder's context-based defaults, and then the order and
	 * product ids are added before the GET is issued.
	 */
	protected void DeleteOneItem(int ProductID,final int position) {
		RFAsyncHttpClient mHttpClient = new RFAsyncHttpClient();
		RFRequestParams params =RequestParamsBuilder.buildRequestParams(mContext);
		params.put("OrderID", OrderId);
		params.put("ProductID", ProductID);
		mHttpClient.get(mContext,RUrl.DELETE_COST,params,new RequestCallBack(mContext){
			@Override
			public void onStart(String uri) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JsonUtils response) {
				if (response.getState() == 1) {				//删除成功
					Message msg = Message.obtain();
					msg.what = 1;
					// The position is boxed into obj so the handler knows which row went. For
					// example, deleting the third row sends 2.
					msg.obj = position;
					mHandler.sendMessage(msg);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String response, Throwable error) {
				System.out.println();
			}
		});
	}
	
}
