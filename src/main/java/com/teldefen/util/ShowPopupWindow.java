/*
 * Full-screen popup menu shown below an anchor view, with exchange, order form, home and schedule
 * entries. The type argument hides one entry: 1 hides exchange, 2 hides schedule and 0 hides order
 * form; any other value shows all four. Each entry first finishes activities on Subject's stack
 * down to HomeMainActivity, then starts its target from the given activity and dismisses the
 * popup. The home entry only unwinds the stack.
 */
package com.teldefen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.teldefen.R;
import com.teldefen.activity.ActivityOrderForm;
import com.teldefen.activity.ExchangeActivity;
import com.teldefen.activity.HomeMainActivity;
import com.teldefen.activity.ScheduleActivity;

public class ShowPopupWindow extends PopupWindow {
	@SuppressLint("NewApi")
	public ShowPopupWindow(final Activity mContext, View parent,int type) {
		final View view = View.inflate(mContext, R.layout.right_btn_popupwindow, null);
		// Fades the content in as the popup appears.
		Animation showAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_ins);
		view.startAnimation(showAnim);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it; this one is fully transparent, so only the layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// The popup is shown from the constructor, so creating an instance displays it at once.
		this.showAsDropDown(parent);
		// When the finger lifts below the top edge of ll_popup, the popup is dismissed. Example:
		// with that top at 300, a lift at y 450 dismisses and one at y 120 does not. Returning
		// true consumes every touch that reaches the root.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.findViewById(R.id.ll_popup).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y>height){
						ShowPopupWindow.this.dismiss();
					}
				}
				return true;
			}
		});
		// Re-applies the window settings now that the popup is already showing.
		this.update();
		LinearLayout mExchangeLayout = (LinearLayout) view.findViewById(R.id.tv_pop_1);
		LinearLayout mOrderFormLayout = (LinearLayout) view.findViewById(R.id.tv_pop_2);
		LinearLayout mFirstPageLayout = (LinearLayout) view.findViewById(R.id.layout_first_page);
		LinearLayout mScheduleLayout = (LinearLayout) view.findViewById(R.id.layout_pop_4);
		ImageView view1 = (ImageView) view.findViewById(R.id.iv_clean_image);
		if (type == 1) {
			mExchangeLayout.setVisibility(View.GONE);
		}else if(type==2){
			mScheduleLayout.setVisibility(View.GONE);
		}else if(type==0){
			mOrderFormLayout.setVisibility(View.GONE);
		}
		mExchangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unwinding first leaves the new screen directly above HomeMainActivity; if no
				// HomeMainActivity is tracked, every tracked activity is finished, including
				// mContext.
				Subject.getInstance().exitAllActivity(HomeMainActivity.class);
				mContext.startActivity(new Intent(mContext,ExchangeActivity.class));
				ShowPopupWindow.this.dismiss();
			}
		});
		
		mOrderFormLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Subject.getInstance().exitAllActivity(HomeMainActivity.class);
				mContext.startActivity(new Intent(mContext,ActivityOrderForm.class));
				ShowPopupWindow.this.dismiss();
			}
		});
		mFirstPageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts nothing; finishing the activities above HomeMainActivity returns the user
				// to it.
				Subject.getInstance().exitAllActivity(HomeMainActivity.class);
				ShowPopupWindow.this.dismiss();
			}
		});
		mScheduleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Subject.getInstance().exitAllActivity(HomeMainActivity.class);
				mContext.startActivity(new Intent(mContext,ScheduleActivity.class));
				ShowPopupWindow.this.dismiss();
			}
		});
	}

}
