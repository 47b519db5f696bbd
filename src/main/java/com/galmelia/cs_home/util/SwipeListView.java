package com.galmelia.cs_home.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行可左滑的列表：行内容比列表宽出 getRightViewWidth()，左滑露出右边部分（删除），
 * 松手时超过一半就停在打开位置，否则收回。只有 setHorizontalScrollEnable(true) 时可滑。
 */
public class SwipeListView extends ListView {

	private boolean mHorizontalScrollEnable = true;
	private int mRightViewWidth;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private View mTouchRow;
	private View mOpenRow;
	/** 0 未定，1 横向滑行，2 竖向滚动 */
	private int mDirection;
	private int mStartScrollX;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDirection = 0;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				closeOpenRow();
			}
			mStartScrollX = mTouchRow == null ? 0 : mTouchRow.getScrollX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && decideDirection(ev) == 1) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private int decideDirection(MotionEvent ev) {
		if (mDirection == 0) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy && mHorizontalScrollEnable && mTouchRow != null) {
				mDirection = 1;
				// 取消按下状态，滑行不算点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			} else if (dy > mTouchSlop) {
				mDirection = 2;
				closeOpenRow();
			}
		}
		return mDirection;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (decideDirection(ev) == 1) {
				int x = mStartScrollX + (int) (mDownX - ev.getX());
				mTouchRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, x)), 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDirection == 1) {
				mDirection = 0;
				if (mTouchRow.getScrollX() > mRightViewWidth / 2) {
					mTouchRow.scrollTo(mRightViewWidth, 0);
					mOpenRow = mTouchRow;
				} else {
					mTouchRow.scrollTo(0, 0);
					mOpenRow = null;
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
