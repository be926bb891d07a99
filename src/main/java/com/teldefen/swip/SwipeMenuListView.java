package com.teldefen.swip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

//左滑显示菜单的ListView：每行右侧藏着SwipeMenuCreator建的菜单
public class SwipeMenuListView extends ListView {

	/**
	 * position is the adapter position of the row. index is the place of the item in the menu,
	 * counted from 0 on the left.
	 */
	public static interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * scrollX of the touched row at ACTION_DOWN, so a drag on a row that is already open continues
	 * from where the row is.
	 */
	private int mStartScroll;
	private boolean mSwiping;
	private SwipeMenuLayout mTouchView;
	/**
	 * At most one row is open. open() sets this field and close() clears it.
	 */
	private SwipeMenuLayout mOpenView;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every row becomes a SwipeMenuLayout. getAdapter() then returns the wrapper; use
		// getWrappedAdapter() to reach the original.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mTouchView = null;
			// Off any row, pointToPosition returns INVALID_POSITION and getChildAt may return null
			// or the wrong child, so the check below tests both.
			int position = pointToPosition((int) mDownX, (int) mDownY);
			View child = getChildAt(position - getFirstVisiblePosition());
			if (position != INVALID_POSITION && child instanceof SwipeMenuLayout) {
				mTouchView = (SwipeMenuLayout) child;
			}
			// 按下别的行时关闭已打开的行
			if (mOpenView != null && mOpenView != mTouchView) {
				mOpenView.close();
			}
			mStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// A swipe starts only when the move is mostly horizontal and longer than the touch
			// slop. It must also go left, or go right on a row that is already scrolled open.
			// Example with a slop of 16: dx -20, dy 5 starts a swipe; dx +20 on a closed row does
			// not.
			if (!mSwiping && mTouchView != null && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(dy) && (dx < 0 || mStartScroll > 0)) {
				// 横向拖动：取消列表自己的点击/滚动处理
				mSwiping = true;
				// A copy sent as ACTION_CANCEL makes ListView drop its pressed state and its
				// pending click or scroll. The copy is recycled after use.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// Dragging left (dx < 0) increases the scroll, and swipe clamps it. Example: start
				// 0 and dx -50 give a scroll of 50.
				mTouchView.swipe(mStartScroll - (int) dx);
				// Returning true keeps further moves away from ListView while the row is being
				// swiped.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: with a menu width of 200, release at scrollX 120 opens the row, and release
			// at 80 closes it.
			if (mSwiping) {
				mSwiping = false;
				// 超过菜单一半宽度则打开，否则关闭
				if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
					mTouchView.open();
				} else {
					mTouchView.close();
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	//包装用户的Adapter：每行是内容+菜单
	private class SwipeMenuAdapter implements WrapperListAdapter {
		private ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			// A recycled row is closed so its old open state does not show at the new position.
			// Its menu is kept, so the creator runs only for newly built rows.
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				layout.close();
				// The old content view is passed on so the wrapped adapter can reuse it.
				layout.setContentView(mAdapter.getView(position, layout.mContentView, parent));
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent), menu);
			}
			// This is set on every bind so menu clicks report the position the row shows now.
			layout.mPosition = position;
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	//一行：左边内容占满宽度，右边是菜单，左滑（scrollX）时露出
	private class SwipeMenuLayout extends ViewGroup {
		private View mContentView;
		private LinearLayout mMenuView;
		private int mMenuWidth;
		private int mPosition;

		/**
		 * One centered TextView is built per item, left to right. mMenuWidth ends as the sum of
		 * the item widths.
		 */
		SwipeMenuLayout(View contentView, final SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			mMenuView = new LinearLayout(getContext());
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setBackground(item.getBackground());
				if (item.getTitle() != null) {
					tv.setText(item.getTitle());
				}
				if (item.getTitleSize() > 0) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				tv.setTextColor(item.getTitleColor());
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row closes before the listener runs, so the listener sees a closed
						// row.
						close();
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index);
						}
					}
				});
				mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
						LayoutParams.MATCH_PARENT));
				mMenuWidth += item.getWidth();
			}
			addView(mMenuView);
			setContentView(contentView);
		}

		void setContentView(View contentView) {
			// The adapter returned the same view, so there is nothing to swap.
			if (contentView == mContentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = contentView;
			if (contentView.getLayoutParams() == null) {
				contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			// Index 0 keeps the content ahead of the menu in child order. Their positions are set
			// in onLayout.
			addView(contentView, 0);
		}

		int getMenuWidth() {
			return mMenuWidth;
		}

		void swipe(int scroll) {
			// The scroll is clamped to 0..mMenuWidth. Example with a width of 200: -30 gives 0,
			// and 260 gives 200.
			scrollTo(Math.max(0, Math.min(scroll, mMenuWidth)), 0);
		}

		void open() {
			scrollTo(mMenuWidth, 0);
			mOpenView = this;
		}

		void close() {
			scrollTo(0, 0);
			if (mOpenView == this) {
				mOpenView = null;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content gets exactly the full row width, so the menu can only sit beyond the
			// right edge.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					mContentView.getLayoutParams().height);
			mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					contentHeightSpec);
			// The row height follows the content unless the parent fixes it. The menu is then
			// measured to exactly that height.
			int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					? MeasureSpec.getSize(heightMeasureSpec) : mContentView.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			mContentView.layout(0, 0, width, height);
			// The menu is laid out just outside the right edge and shows only as scrollX grows
			// above 0.
			mMenuView.layout(width, 0, width + mMenuWidth, height);
		}
	}
}
