/*
 * Lists the signed-in member's orders, filtered by the "position" intent extra, which is sent to
 * the server as Flag. initViews reads the extras, sets the title and binds an adapter over mList
 * before getThisPageData runs, so the response only needs to refill mList and notify the adapter.
 * Tapping a row opens OrderDetailActivity with that order's ID as a string and a fixed flag of
 * 300. The activity listens for network changes through Subject and reloads when connectivity
 * returns.
 */
package com.teldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.Entity.DifferentOrder;
import com.teldefen.R;
import com.teldefen.apapter.DetailItemListAdapter;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DifferentOrderType extends ParentActivity implements NetWorkStateListener {

	private ListView mListView;
	private DetailItemListAdapter mAdapter;
	private List<DifferentOrder> mList = new ArrayList<DifferentOrder>();
	private ImageButton mBack;
	private TextView mTitle;
	/**
	 * Filter value from the "position" extra, 0 by default; it is set in initViews, which must run
	 * before getThisPageData because the request reads it.
	 */
	private int flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_different_type);
		Subject.getInstance().add(this);
		Subject.getInstance().addNetListener(this);
		initViews();
		getThisPageData();
		if(!UHelper.isNetworkAvailable(this)){
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}
	}
	
	private void getThisPageData() {
		
		RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
		// getUser() is dereferenced directly, so the session must already hold a logged-in user.
		params.put("Eid",SessionManager.getInstance().getUser().getMemberID());
		params.put("Flag",flag);
		mHttpClient.get(this,RUrl.GETORDERBYCHECKOUT,params,new RequestCallBack(this) {

			@Override
			public void onStart(String uri) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JsonUtils response) {
				if (response.getState() == 1) {
					// The list is cleared only inside the success branch, so a state other than 1
					// keeps the rows already shown.
					mList.clear();
					JSONArray arr = response.getJSONArray("Data");
					for(int i = 0;i < arr.length();i++){
						JSONObject obj = (JSONObject) arr.opt(i);
						DifferentOrder bean = new DifferentOrder();
						// getInt and getString throw JSONException on a missing or mistyped field,
						// and the throw skips the add for that row.
						try {
							bean.setOrderID(obj.getInt("OrderID"));
							bean.setChannelName(obj.getString("ChannelName"));
							bean.setCreateDate(obj.getString("CreateDate"));
							bean.setFlagName(obj.getString("FlagName"));
							bean.setTotalPrice(obj.getInt("TotalPrice"));
							mList.add(bean);// 字段不全的行不列出
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					
					// The adapter was built over this same mList in initViews, so notifying it is
					// enough to refresh the view.
					mAdapter.notifyDataSetChanged();
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
			}
		});
	
	}

	private void initViews() {
		Intent intent = getIntent();
		flag = intent.getIntExtra("position", 0);
		mBack = (ImageButton) findViewById(R.id.ib_getback);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(intent.getStringExtra("titleName"));
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		final ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
		mRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ShowPopupWindow(DifferentOrderType.this, mRight,99);
			}
		});
		
		mListView = (ListView) findViewById(R.id.lv_order_item_detail);
		mAdapter = new DetailItemListAdapter(DifferentOrderType.this,mList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(DifferentOrderType.this, OrderDetailActivity.class);
				// Position indexes mList directly, which matches the adapter's rows because the
				// adapter shares this list.
				intent.putExtra("orderid",mList.get(position).getOrderID().toString());
				intent.putExtra("flag",300);
				startActivity(intent);
			}
		});
	}

	@Override
	public void netState(int flag) {
		// A flag of 0 shows the banner and 1 hides it and refetches; any other value is ignored.
		if(flag==0){
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}else if(flag==1){
			findViewById(R.id.net_error).setVisibility(View.GONE);
			getThisPageData();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		Subject.getInstance().removeNetListener(this);
		super.onDestroy();
	}
	
}
