/*
 * Vertical picker that draws a private LinearLayout of adapter items, padded with empty items and
 * shifted so the item at mOffset sits between two lines in the middle. Drags move mOffset
 * directly. A release either starts a Scroller fling or snaps. computeScroll drives both: a
 * finished fling becomes a snap, and a finished snap calls finishScrolling, which sets
 * mCurrentItem and tells the scroll listeners. Taps become an item index for the click listeners.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galmelia.cs_home.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：上下拖动或甩动选项，停下时对齐到最近一项，居中的一项为当前项；点击某项通知 OnWheelClickedListener。
 */
public class WheelView extends View {

	private static final int SCROLL_DURATION = 400;
	/**
	 * The mode records which animation the Scroller is running, so computeScroll knows what
	 * follows when it stops.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_SNAP = 2;

	private WheelViewAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;
	/** 滚动位置：第 i 项居中时为 i * mItemHeight */
	private int mOffset = 0;
	private int mItemHeight = 0;
	/** 项的上下各留几个空项，使首末项也能居中 */
	private int mPad;
	/**
	 * Set when the adapter or visible count changes; onMeasure rebuilds the item views only then.
	 */
	private boolean mDirty = true;
	private LinearLayout mItemsLayout;

	private Scroller mScroller;
	private int mMode = MODE_NONE;
	/**
	 * True from the first drag or animation until finishScrolling, so listeners hear one start and
	 * one finish per scroll.
	 */
	private boolean mScrolling = false;
	private VelocityTracker mVelocityTracker;
	private float mDownY, mLastY;
	private boolean mDragging;
	private int mTouchSlop, mMinFling;
	private Paint mPaint = new Paint();

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mDirty = true;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		mDirty = true;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** 对齐和 setCurrentItem(i, true) 时的动画曲线 */
	public void setInterpolator(Interpolator interpolator) {
		mScroller.forceFinished(true);
		// A running animation is stopped and the new Scroller starts idle; the interpolator
		// applies to later snaps.
		mScroller = new Scroller(getContext(), interpolator);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped, e.g. 12 in a 10-item list becomes 9.
		index = Math.max(0, Math.min(count - 1, index));
		mScroller.forceFinished(true);
		// Before the first measure mItemHeight is 0, so the move is immediate and onLayout later
		// recomputes mOffset from mCurrentItem. Animated moves change mCurrentItem only when the
		// snap ends, so getCurrentItem returns the old item until then.
		if (animated && mItemHeight > 0) {
			startScrolling();
			mMode = MODE_SNAP;
			mScroller.startScroll(0, mOffset, 0, index * mItemHeight - mOffset, SCROLL_DURATION);
		} else {
			mCurrentItem = index;
			// The immediate path notifies no scroll listener.
			mOffset = index * mItemHeight;
		}
		invalidate();
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void rebuildItems() {
		mItemsLayout.removeAllViews();
		// Half the visible count plus one empty item on each side, e.g. 3 for 5 visible, so even
		// the first item can sit in the middle.
		mPad = mVisibleItems / 2 + 1;
		for (int i = 0; i < mPad; i++) {
			mItemsLayout.addView(mAdapter.getEmptyItem(null, mItemsLayout));
		}
		for (int i = 0; i < mAdapter.getItemsCount(); i++) {
			mItemsLayout.addView(mAdapter.getItem(i, null, mItemsLayout));
		}
		for (int i = 0; i < mPad; i++) {
			mItemsLayout.addView(mAdapter.getEmptyItem(null, mItemsLayout));
		}
		mDirty = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDirty && mAdapter != null) {
			rebuildItems();
		}
		mItemsLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The first measure, with no limits, gives the widest item; the second, at the resolved
		// exact width, makes the items fill the wheel.
		mItemsLayout.measure(unspecified, unspecified);
		int width = resolveSize(mItemsLayout.getMeasuredWidth(), widthMeasureSpec);
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
		// The first child, an empty item, sets the height for all rows; offsets and taps assume
		// every row has this height.
		mItemHeight = mItemsLayout.getChildCount() > 0 ? mItemsLayout.getChildAt(0).getMeasuredHeight() : 0;
		// e.g. 40 px rows with 5 visible ask for 200 px.
		setMeasuredDimension(width, resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mItemsLayout.layout(0, 0, right - left, mItemsLayout.getMeasuredHeight());
		// The offset is realigned only when no animation runs, so a relayout during a scroll
		// doesn't jump.
		if (mMode == MODE_NONE) {
			mOffset = mCurrentItem * mItemHeight;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mItemHeight == 0) {
			return;
		}
		float center = getHeight() / 2f;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// The shift puts the center of the item at mOffset in the middle: with 40 px rows, pad 3,
		// height 200 and mOffset 80, item 2's center lies at (3+2)*40+20 = 220 in the layout, and
		// the shift of 100-220 = -120 moves it to 100.
		canvas.translate(0, center - (mOffset + mPad * mItemHeight + mItemHeight / 2f));
		mItemsLayout.draw(canvas);
		canvas.restore();
		// 居中项的上下两条线
		canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With nothing measured or no items, touches are left to other views.
		if (!isEnabled() || mItemHeight == 0 || itemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mMode = MODE_NONE;
			mDownY = mLastY = y;
			mDragging = false;
			// Keeps parents from taking vertical drags once a touch starts here.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop still counts as a tap.
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				startScrolling();
			}
			if (mDragging) {
				int max = (itemsCount() - 1) * mItemHeight;
				// Moving the finger down lowers mOffset and shows earlier items; it is clamped to
				// the first and last item, e.g. 0..360 px for 10 rows of 40 px.
				mOffset = Math.max(0, Math.min(max, mOffset - (int) (y - mLastY)));
				mLastY = y;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int vy = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(vy) > mMinFling) {
					mMode = MODE_FLING;
					// Velocity is negated because a downward flick (positive vy) must lower the
					// offset; the fling keeps to the same range.
					mScroller.fling(0, mOffset, 0, -vy, 0, 0, 0, (itemsCount() - 1) * mItemHeight);
					invalidate();
				} else {
					snap();
				}
			} else {
				// A tap is measured from the view's middle: at 200 px tall, 40 px rows and mOffset
				// 80 (item 2 centered), a tap at y 20 gives round((80+20-100)/40) = 0, the item
				// two rows up. Taps on empty pad rows fall outside 0..count-1 and are ignored.
				int index = Math.round((mOffset + y - getHeight() / 2f) / mItemHeight);
				if (index >= 0 && index < itemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			// A tracker is obtained for each gesture and released at its end.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				snap();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, the offset follows it, and each invalidate leads to another
		// computeScroll on the next draw.
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrY();
			invalidate();
		} else if (mMode == MODE_FLING) {
			mMode = MODE_NONE;
			snap();
		} else if (mMode == MODE_SNAP) {
			mMode = MODE_NONE;
			finishScrolling();
		}
	}

	/** 滚到最近的一项 */
	private void snap() {
		// e.g. 40 px rows and mOffset 130 round to item 3, target 120, so a 10 px scroll over
		// SCROLL_DURATION; if the offset is already aligned, it finishes at once without
		// animation.
		int index = Math.max(0, Math.min(itemsCount() - 1, Math.round((float) mOffset / mItemHeight)));
		int target = index * mItemHeight;
		if (target == mOffset) {
			finishScrolling();
			return;
		}
		mMode = MODE_SNAP;
		mScroller.startScroll(0, mOffset, 0, target - mOffset, SCROLL_DURATION);
		invalidate();
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Recomputes the current item from the final offset and realigns to it; listeners are told
		// only if a scroll had been started.
		mCurrentItem = Math.max(0, Math.min(itemsCount() - 1, Math.round((float) mOffset / mItemHeight)));
		mOffset = mCurrentItem * mItemHeight;
		invalidate();
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
