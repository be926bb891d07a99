/*
 * Shows one row of order totals for each entry the statistics service returns for the session
 * user, and opens a per-type order list when a row is tapped. onCreateView inflates the layout,
 * binds a StatisticeAdapter to mList with three drawables, and then requests the data. The success
 * callback rebuilds mList from the Data array and refreshes the adapter. Failures leave the list
 * unchanged.
 */
package com.teldefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldefen.Entity.DetailContent;
import com.teldefen.R;
import com.teldefen.activity.DifferentOrderType;
import com.teldefen.apapter.StatisticeAdapter;
import com.teldefen.base.ParentFragment;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.UHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStatistics extends ParentFragment {

    StatisticeAdapter mAdapter;
    private ListView mListView;
    /**
     * Shared with mAdapter and only changed in place; the adapter is created before any data
     * arrives, so it starts empty.
     */
    private List<DetailContent> mList = new ArrayList<DetailContent>();
    /**
     * Three drawables handed to StatisticeAdapter together with the rows.
     */
    private int[] pic = {R.drawable.order_type1, R.drawable.order_type2, R.drawable.order_type3};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_list_data, null);
        initViews(view);
        // Runs after initViews, so mAdapter exists when the callback calls notifyDataSetChanged.
        getThisPageDate();
        return view;
    }

    private void getThisPageDate() {
        RFRequestParams params = RequestParamsBuilder.buildRequestParams(getActivity());
        // Only Eid is added here, unlike the paged order lists, which also send a page, module and
        // token.
        params.put("Eid", SessionManager.getInstance().getUser().getMemberID());
        mHttpClient.get(getActivity(), RUrl.GET_STATISTICS, params,
                new RequestCallBack(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JsonUtils response) {

                        if (response.getState() == 1) {
                            mList.clear();// 视图重建时重新请求,先清空旧的统计
                            JSONArray arr = response.getJSONArray("Data");
                            for (int i = 0; i < arr.length(); i++) {
                                // Each element of Data is cast to a JSONObject.
                                JSONObject obj = (JSONObject) arr.opt(i);
                                DetailContent bean = new DetailContent();

                                // getInt and getString throw JSONException when a key is missing
                                // or has the wrong type. The fields set before that point are
                                // kept, the remaining ones stay at their defaults, and the bean is
                                // still added below.
                                try {
                                    bean.setCheckState(obj.getInt("CheckState"));
                                    bean.setTotalFlag(obj.getString("TotalFlag"));
                                    bean.setTotalNum(obj.getInt("TotalNum"));
                                    bean.setTotalPrice(obj.getInt("TotalPrice"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mList.add(bean);
                            }
                            // Called once after the loop, so the whole rebuilt list appears
                            // together.
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onStart(String uri) {

                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String response, Throwable error) {

                    }
                });

    }


    @Override
    public void init() {

    }

    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_order_list);
        mAdapter = new StatisticeAdapter(getActivity(), mList, pic);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows with a total of 0 open nothing and show a toast instead.
                if (mList.get(position).getTotalNum() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DifferentOrderType.class);
                    // TotalFlag becomes the next screen's title.
                    intent.putExtra("titleName", mList.get(position).getTotalFlag());
                    // The extra named position carries the row's CheckState, not the list
                    // position.
                    intent.putExtra("position", mList.get(position).getCheckState());
                    startActivity(intent);
                } else {
                    UHelper.showToast(getActivity(), "您的订单数量为0");
                }
            }
        });

    }


}
