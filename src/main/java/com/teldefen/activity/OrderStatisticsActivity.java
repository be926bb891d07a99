/*
 * Shows order statistics as two swipeable pages, with a statistics fragment first and a table
 * fragment second, under a two-button radio group. Swiping to a page checks the matching button,
 * and checking a button moves the pager to the matching page without animation. The screen
 * registers with Subject for network changes, and it shows or hides an offline banner without
 * reloading anything.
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
import com.teldefen.fragment.FragmentStatistics;
import com.teldefen.fragment.FragmentTable;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.util.ArrayList;

/**
 * 订单统计
 */
public class OrderStatisticsActivity extends FragmentActivity implements NetWorkStateListener{

    private ViewPager mVp;
    protected FragmentTable fragmentTable;
    protected FragmentStatistics fragmentStatistics;
    protected FragmentManager fm;
    RadioGroup mGroup;
    /**
     * The index of each fragment in this list is its page number, and the switch statements in
     * pageChange and rgListener depend on that: 0 is statistics and 1 is the table.
     */
    private ArrayList<Fragment> mList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistics);
        Subject.getInstance().add(this);
        Subject.getInstance().addNetListener(this);
        
        fm = getSupportFragmentManager();
        // initFragment must run before initViews, because the pager adapter is built from mList.
        initFragment();
        initViews();
    	if(!UHelper.isNetworkAvailable(this)) {
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}

    }

    private void initFragment() {
        mList = new ArrayList<Fragment>();
        fragmentStatistics = new FragmentStatistics();
        fragmentTable = new FragmentTable();
        mList.add(fragmentStatistics);
        mList.add(fragmentTable);

    }

    private void initViews() {
        final ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
        mRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ShowPopupWindow(OrderStatisticsActivity.this, mRight,99);
            }
        });
    	 ImageButton mBack = (ImageButton) findViewById(R.id.ib_getback);
    	 mGroup = (RadioGroup) findViewById(R.id.rg_order_sum);
    	 mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        ((TextView) findViewById(R.id.tv_title)).setText("订单统计");
        mVp = (ViewPager) findViewById(R.id.vp_order_statistics);
        FragmentAdapter adapter = new FragmentAdapter(
                getSupportFragmentManager(), mList);
        mVp.setAdapter(adapter);
        
        mVp.setCurrentItem(0, false);
        mVp.setOnPageChangeListener(pageChange);
        mGroup.setOnCheckedChangeListener(rgListener);
    }

    ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Checking a button here fires rgListener, which asks for the page that is already
            // selected, so the two listeners do not keep triggering each other.
            switch (position) {
                case 0:
                    mGroup.check(R.id.rbtn_order_statistic);
                    break;
                case 1:
                	mGroup.check(R.id.rbtn_table_statistic);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    RadioGroup.OnCheckedChangeListener rgListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Passing false switches pages without the scroll animation, so a tap changes the page
            // at once. Any other checked id leaves the pager unchanged.
            switch (checkedId) {
            case R.id.rbtn_order_statistic:
            	mVp.setCurrentItem(0,false);
                break;
            case R.id.rbtn_table_statistic:
               	mVp.setCurrentItem(1, false);
                break;
            default:
                break;
            }
        }
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only removes the network listener, and the registration made through Subject.add
		// stays as it is.
		Subject.getInstance().removeNetListener(this);
	}

	@Override
	public void netState(int flag) {
		// Unlike the order detail screen, a reconnect here only hides the banner and triggers no
		// reload.
		if(flag ==0) {
			findViewById(R.id.net_error).setVisibility(View.VISIBLE);
		}else if(flag ==1) {
			findViewById(R.id.net_error).setVisibility(View.GONE);
		}
	}
}
