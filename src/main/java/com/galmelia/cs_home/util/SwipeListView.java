/*
 * Uses the touch hooks of the base SwipeRowListView to slide a row sideways by its scroll
 * position. At most one row, mOpenRow, stays open. It is closed when another row is pressed, when
 * the list scrolls vertically, or when swiping is turned off.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galmelia.cs_home.widget.SwipeRowListView;

/**
 * 行可左滑的列表：行内容比列表宽出 getRightViewWidth()，左滑露出右边部分（删除），
 * 松手时超过一半就停在打开位置，否则收回。只有 setHorizontalScrollEnable(true) 时可滑。
 */
public class SwipeListView extends SwipeRowListView {

	private boolean mHorizontalScrollEnable = true;
	private int mRightViewWidth;
	/**
	 * Row left at full scroll; null when every row is closed.
	 */
	private View mOpenRow;
	private int mStartScrollX;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	/** 行右边部分的宽度（像素） */
	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public void setHorizontalScrollEnable(boolean enable) {
		mHorizontalScrollEnable = enable;
		if (!enable) {
			closeOpenRow();
		}
	}

	private void closeOpenRow() {
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	@Override
	protected void onRowDown() {
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			closeOpenRow();
		}
		// Remembers where the row started, 0 when closed or the full width when open, so a drag on
		// an open row continues from there instead of jumping.
		mStartScrollX = mTouchRow == null ? 0 : mTouchRow.getScrollX();
	}

	@Override
	protected boolean canSwipe() {
		return mHorizontalScrollEnable;
	}

	@Override
	protected void onVerticalScroll() {
		closeOpenRow();
	}

	@Override
	protected void onSwipeMove(int dx) {
		// The scroll is clamped to 0..width: with 80dp at density 2 (160 px) and a start of 160,
		// any further opening drag stays at 160.
		mTouchRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, mStartScrollX + dx)), 0);
	}

	@Override
	protected void onSwipeEnd(boolean up) {
		// Half the width decides: at 160 px, a scroll of 81 opens fully and 80 closes.
		if (mTouchRow.getScrollX() > mRightViewWidth / 2) {
			mTouchRow.scrollTo(mRightViewWidth, 0);
			mOpenRow = mTouchRow;
		} else {
			mTouchRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}
}
