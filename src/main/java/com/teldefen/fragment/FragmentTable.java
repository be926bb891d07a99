/*
 * Shows a list of history statistics under a fixed header row, loaded once when the view is
 * created. onCreateView inflates the layout, creates a fresh mList, builds the ListView with its
 * header and a HistoryOderCountAdapter, and then requests the data. The request uses a user id
 * read from the app's preferences and is framed by a loading dialog that is dismissed on both
 * success and failure. A successful, non-empty reply replaces the adapter's list.
 */
package com.teldefen.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teldefen.Entity.HistoryStatistics;
import com.teldefen.R;
import com.teldefen.apapter.HistoryOderCountAdapter;
import com.teldefen.base.ClientApp;
import com.teldefen.base.ParentFragment;
import com.teldefen.base.RUrl;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.util.BaseUtil;
import com.teldefen.util.JsonUtils;

import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentTable extends ParentFragment {

    private ListView mListView;
    private LayoutInflater mInflater;
    private HistoryOderCountAdapter mAdapter;
    private ArrayList<HistoryStatistics> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so initViews can inflate the header row with the same inflater.
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_table_data, null);
        mList = new ArrayList<HistoryStatistics>();
        initViews(view);
        getListData();
        return view;
    }

    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_history_order_count);
        View v = mInflater.inflate(R.layout.order_count_title, null);
        // The header is added before setAdapter, because older ListView versions reject headers
        // added after an adapter is set. It takes position 0 in the list.
        mListView.addHeaderView(v);
        // The adapter gets no list here; rows arrive later through setmList.
        mAdapter = new HistoryOderCountAdapter(getActivity());
        mListView.setAdapter(mAdapter);
    }

    private void getListData() {
        final Dialog dialog = BaseUtil.createLoadingDialog(getActivity(), "数据加载中");
        // The id is read from the preferences returned by ClientApp.getMsp; when "userId" is not
        // stored, 0 is sent as Eid.
        int eid = ClientApp.getMsp().getInt("userId", 0);
        RFRequestParams params = RequestParamsBuilder.buildRequestParams(getActivity());
        params.put("Eid", eid);

        mHttpClient.get(getActivity(), RUrl.GET_HISTORY_CHECKOUT, params,
                new RequestCallBack(getActivity()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JsonUtils response) {
                        // Dismissed before the state check, so the dialog closes even when the
                        // server reports a failure state.
                        dialog.dismiss();
                        if (response.getState() == 1) {
                            dialog.dismiss();
                            // mList is replaced by a new list from the response, not filled in
                            // place, so the adapter only sees it through setmList.
                            mList = response.getEntityList("Data", new HistoryStatistics());
                            // Null or empty results leave the adapter with whatever it held
                            // before.
                            if (mList != null && mList.size() != 0) {
                                Log.e("TAG", "mList.size()=" + mList.size());
                                mAdapter.setmList(mList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onStart(String uri) {

                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String response, Throwable error) {
                        // A failed request only closes the dialog, and the list keeps its earlier
                        // contents.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void init() {

    }

}
