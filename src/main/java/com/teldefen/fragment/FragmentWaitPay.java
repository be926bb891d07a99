/*
 * Shows a paged, pull-to-refresh list of orders requested with State 3, and opens an order's
 * detail screen on tap. onCreateView wires the refresh layout and calls inits, which binds the
 * adapter to mList and asks for the first page. Every load goes through getHttps, whose callback
 * writes results into the shared mList. The page counter is shared by refresh, load-more and
 * failure handling, so each of them changes what the next request asks for.
 */
package com.teldefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldefen.Entity.OrderAdapterBean;
import com.teldefen.R;
import com.teldefen.activity.OrderDetailActivity;
import com.teldefen.apapter.OrderAdapter;
import com.teldefen.base.Finals;
import com.teldefen.base.SessionManager;
import com.teldefen.refresh.PullToRefreshLayout;
import com.teldefen.request.RFAsyncHttpClient;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FragmentWaitPay extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	private View view;
	private OrderAdapter mAdapter;
	private PullToRefreshLayout ptrl;
	private ListView listview;
	/**
	 * Backing list owned by this fragment and shared with the adapter. Callbacks change it in
	 * place and then notify the adapter, so it must not be swapped for a new list.
	 */
	private ArrayList<OrderAdapterBean> mList = new ArrayList<OrderAdapterBean>();

	/**
	 * Next page index to request. It starts at 1, moves forward as each request is sent, is reset
	 * by refresh and is moved back on failure.
	 */
	private int page = 1;
	protected RFAsyncHttpClient mHttpClient = new RFAsyncHttpClient();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.listview, null);
		ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		inits();
		return view;
	}

	private void inits() {
		listview = (ListView) view.findViewById(R.id.listview);

		mAdapter = new OrderAdapter(getActivity(), mList);
		listview.setAdapter(mAdapter);
		// The first request goes out here and fills the list asynchronously through the callback.
		getHttps();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(getActivity(),
						OrderDetailActivity.class);
				// position indexes mList directly, which holds because the adapter was built on
				// this same list and no header view shifts the rows.
				mIntent.putExtra("orderid", mList.get(position).getOrderID());
				startActivity(mIntent);
			}
		});
	}

	private void getHttps() {
		RFRequestParams params = RequestParamsBuilder
				.buildRequestParams(this.getActivity());
		params.put("Eid", SessionManager.getInstance().getUser().getMemberID());
		// The page is captured before the increment so the callback knows which page it answered.
		// For example, with page 3 the request asks for 3, page becomes 4, and thisPage stays 3.
		final int thisPage = page;
		params.put("PageIndex", page++);
		params.put("State", 3);
		params.put("ModuleID", Finals.ModuleID);
		params.put("Token", SessionManager.getInstance().getUser().getToken());
		mHttpClient.get(getActivity(),
				"http://203.0.113.1/api/RepairLockOrder/GetRepairLockOrderByState/",
				params, new RequestCallBack(getActivity()) {
					@Override
					public void onStart(String uri) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JsonUtils response) {
						// Responses whose state is not 1 leave the list as it is, while the page
						// counter stays advanced.
						if (response.getState() == 1) {
							if (thisPage == 1) {// 第一页回来时先清空,没有订单时也清空
								mList.clear();
								mAdapter.notifyDataSetChanged();
							}
							if (response.getJSONArray("Data").length() > 0) {
								List<OrderAdapterBean> newList = response
										.getEntityList("Data",
												new OrderAdapterBean());
								if (newList.size() > 0) {
									mList.addAll(newList);
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						// Example: a request for page 3 fails after page moved to 4, so page goes
						// back to 3 and the next load-more repeats it. min keeps a lower value,
						// such as 1 set by a refresh in the meantime.
						page = Math.min(page, thisPage);// 请求失败,下次重新请求这一页
					}

				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// postDelayed runs the task on the view's thread after 500 ms, where the adapter may be
		// touched.
		pullToRefreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting to 1 makes the response clear mList before the first page is added
				// back.
				page = 1;
				getHttps();
				// The refresh indicator is finished as soon as getHttps returns, without waiting
				// for the callback's outcome.
				pullToRefreshLayout.refreshFinish(0);
			}
		}, 500);

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Load-more uses the current page, which already points one past the last page
				// requested.
				getHttps();
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}, 500);
	}
}
