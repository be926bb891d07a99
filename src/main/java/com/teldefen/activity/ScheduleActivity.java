/*
 * Shows the signed-in member's schedule as one flat list fetched from the server, and keeps it in
 * step with the network state. onCreate registers the activity twice with the Subject singleton,
 * shows the net_error banner when offline, binds the views and starts the request. netState hides
 * the banner and requests again when the network returns. The response handler flattens each day
 * entry and its ArrayOrder items into mList, one date row followed by its order rows, and hands
 * that list to a new ScheduleAdapter. onDestroy undoes both registrations made in onCreate.
 */
package com.teldefen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.Entity.ScheduleBean;
import com.teldefen.R;
import com.teldefen.apapter.ScheduleAdapter;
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

/**
 * 日程列表 Activity
 */
public class ScheduleActivity extends ParentActivity implements NetWorkStateListener {

    // ListView控件对象
    ListView listview;
    // 日程数据集合
    private List<ScheduleBean> mList = new ArrayList<ScheduleBean>();
    // 日程列表适配器
    private ScheduleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        Subject.getInstance().addNetListener(this);
        Subject.getInstance().add(this);
        // 当前网络不可用状态
        if (!UHelper.isNetworkAvailable(this)) {
            // Only the offline case is handled here; the banner is hidden later by netState when a
            // flag of 1 arrives.
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
        }

        // 初始化界面中控件
        initViews();

        // 获取当前页面的网络数据
        getThisPageData();
    }

    /**
     * 初始化界面中控件
     */
    private void initViews() {

        // 后退按钮
        ImageButton mBack = (ImageButton) findViewById(R.id.ib_getback);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 右上角的按钮
        final ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final mRight is both the click target and the anchor handed to
                // ShowPopupWindow; the 2 is passed through as is.
                new ShowPopupWindow(ScheduleActivity.this, mRight, 2);
            }
        });

        // 标题
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("我的日程");

        // 日程列表
        listview = (ListView) findViewById(R.id.lv_schedule);
    }

    /**
     * 获取当前页面的网络数据
     */
    private void getThisPageData() {

        RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
        // The session user's member ID is sent as EID; getUser() must return a user here, since
        // its result is dereferenced directly.
        params.put("EID", SessionManager.getInstance().getUser().getMemberID());
        mHttpClient.get(ScheduleActivity.this, RUrl.SCHEDULE_DATA, params, new RequestCallBack(ScheduleActivity.this) {
            @Override
            public void onStart(String uri) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JsonUtils response) {
                // State 1 carries data, while state 0 only shows a toast and leaves any list
                // already shown unchanged; any other state does nothing.
                if (response.getState() == 1) {
                    // An empty Data array leaves the current list and adapter as they were, so a
                    // reload that returns nothing does not blank the screen.
                    if (response.getJSONArray("Data").length() > 0) {
                        JSONArray allData = response.getJSONArray("Data");
                        int len = allData.length();
                        // Cleared before refilling because netState can call this method again on
                        // the same activity, which would otherwise append duplicate rows.
                        mList.clear();
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject jo = allData.getJSONObject(i);// 集合中的每条数据
                                // Date row carrying only Dtime, added before its orders so the
                                // adapter sees the date first; a day with two orders adds three
                                // beans: the date, then two order rows.
                                ScheduleBean bean = new ScheduleBean();
                                bean.setDtime(jo.optString("Dtime"));// 日期 时间
                                mList.add(bean);

                                // 每条数据中的ArrayOrder数组  （数组） 列表中的数据
                                JSONArray ja = jo.optJSONArray("ArrayOrder");
                                int ja_len = ja.length();
                                for (int j = 0; j < ja_len; j++) {
                                    JSONObject jo_detail = ja.optJSONObject(j);// 列表中的数据
                                    ScheduleBean bean1 = new ScheduleBean();
                                    // getString throws JSONException when a key is missing, and
                                    // the catch below then skips the rest of this day while
                                    // keeping the date row and any orders already added.
                                    bean1.setAddress(jo_detail.getString("Address"));// 地址
                                    bean1.setChannelCode(jo_detail.getString("ChannelCode"));// 渠道号
                                    bean1.setDayDate(jo_detail.getString("DayDate"));// 日期 年月日
                                    bean1.setMinDate(jo_detail.getString("MinDate"));// 时间 时分秒
                                    // optInt yields 0 for a missing or non-numeric value instead
                                    // of throwing.
                                    bean1.setOrderID(jo_detail.optInt("OrderID"));// 订单编号
                                    bean1.setProvider(jo_detail.optInt("Provider"));// 服务商
                                    bean1.setState(jo_detail.optInt("State"));
                                    mList.add(bean1);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // 装入适配器
                        mAdapter = new ScheduleAdapter(ScheduleActivity.this, mList);
                        listview.setAdapter(mAdapter);
                    }
                } else if (response.getState() == 0) {
                    UHelper.showToast(ScheduleActivity.this, "暂无数据");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Subject.getInstance().removeNetListener(this);
        Subject.getInstance().remove(this);
    }

    /**
     * Flag 0 means offline and 1 means online; other values are ignored. Getting the network back
     * triggers a fresh fetch.
     */
    @Override
    public void netState(int flag) {
        // 当前网络不可用
        if (flag == 0) {
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
        }
        // 当前网络可用
        else if (flag == 1) {
            findViewById(R.id.net_error).setVisibility(View.GONE);
            getThisPageData();
        }
    }
}
