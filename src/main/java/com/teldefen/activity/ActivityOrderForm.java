/*
 * Shows the user's orders in four swipeable pages, one per order status, and keeps them in step
 * with a row of four radio buttons. onCreate builds the fragment list first and then the pager and
 * its adapter over that list, so initFragment has to run before initView. Selecting a page checks
 * the matching button, and checking a button moves the pager to the matching page. Indices 0 to 3
 * mean the same status in both switch statements and in mList. The activity also registers with
 * Subject as a network listener, and netState shows or hides the net_error banner.
 */
package com.teldefen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.apapter.FragmentAdapter;
import com.teldefen.fragment.FragmentAll;
import com.teldefen.fragment.FragmentFinish;
import com.teldefen.fragment.FragmentNotFinish;
import com.teldefen.fragment.FragmentWaitPay;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.util.ArrayList;

/**
 * @ClassName: ActivityOrderForm
 * @Description: 订单管理的Activity，按订单状态分页显示订单
 */
public class ActivityOrderForm extends FragmentActivity implements NetWorkStateListener,
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;

    private ArrayList<Fragment> mList;// 存放fragment容器
    private FragmentManager fm;

    private FragmentNotFinish fragmentNotFinish;
    private FragmentWaitPay fragmentWaitPay;
    private FragmentFinish fragmentFinish;
    private FragmentAll fragmentAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form);
        Subject.getInstance().add(this);
        Subject.getInstance().addNetListener(this);
        // 进行一系列的初始化操作

        fm = getSupportFragmentManager();
        initFragment();
        initView();
        // Connectivity is checked once at start; later changes arrive through netState.
        if(!UHelper.isNetworkAvailable(this))
        	findViewById(R.id.net_error).setVisibility(View.VISIBLE);
    }

    /** 实例化 fragment 容器 */
    private void initFragment() {
        // The order of the add calls fixes each fragment's pager index: 0 not finished, 1 waiting
        // for payment, 2 finished, 3 all. Both switch statements below rely on this order.
        mList = new ArrayList<Fragment>();
        fragmentNotFinish = new FragmentNotFinish();
        fragmentWaitPay = new FragmentWaitPay();
        fragmentFinish = new FragmentFinish();
        fragmentAll = new FragmentAll();
        // 将fragment对象放在List中
        mList.add(fragmentNotFinish);
        mList.add(fragmentWaitPay);
        mList.add(fragmentFinish);
        mList.add(fragmentAll);
    }

    /** 对View层面上的相关控件进行初始化 */
    private void initView() {
        ImageButton mBack = (ImageButton) findViewById(R.id.ib_getback);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // mRight is final so the click listener can pass it to the popup as its anchor view.
        final ImageView mRight = (ImageView)findViewById(R.id.iv_other_right);
        mRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ShowPopupWindow(ActivityOrderForm.this, mRight, 0);
			}
		});
        
        TextView mTitle = (TextView)findViewById(R.id.tv_title);
        mTitle.setText("订单管理");
        
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_order_type);
        mViewPager = (ViewPager) findViewById(R.id.vp_order_fragment);

        // The adapter is built over mList, so mList must already be filled by initFragment.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), mList);
        mViewPager.setAdapter(adapter);
        // Passing false jumps to the first page without the scroll animation.
        mViewPager.setCurrentItem(0, false);
        mViewPager.setOnPageChangeListener(pageListener);
        // With four pages, a limit of 4 keeps every fragment alive once it is created, so
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(4);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Maps page to button. When a tap on a button moves the pager, this check hits the
            // button that is already checked, and RadioGroup ignores that, so the two listeners do
            // not call each other again.
            switch (position) {
                case 0:// 未完成
                    mRadioGroup.check(R.id.rbtn_order_type_1);
                    break;
                case 1:// 待支付
                    mRadioGroup.check(R.id.rbtn_order_type_2);
                    break;
                case 2:// 已完成
                    mRadioGroup.check(R.id.rbtn_order_type_3);
                    break;
                case 3://全部
                    mRadioGroup.check(R.id.rbtn_order_type_4);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /** RadioGroup单选按钮触发 */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps button to page with no animation. An id outside the four cases leaves the pager
        // where it is.
        switch (checkedId) {
            case R.id.rbtn_order_type_1:// 未完成
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.rbtn_order_type_2:// 待支付
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.rbtn_order_type_3:// 已完成
                mViewPager.setCurrentItem(2, false);
                break;
            case R.id.rbtn_order_type_4:// 全部
                mViewPager.setCurrentItem(3, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that netState is no longer called on this destroyed activity.
        Subject.getInstance().removeNetListener(this);
    }

	@Override
	public void netState(int flag) {
		// A flag of 0 means no network and shows the banner, and 1 means connected and hides it.
		// Any other flag leaves the banner as it is.
		if(flag == 0){
			//无网
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		} else if(flag == 1) {
			//有网
			findViewById(R.id.net_error).setVisibility(View.GONE);
		}
	}


}
