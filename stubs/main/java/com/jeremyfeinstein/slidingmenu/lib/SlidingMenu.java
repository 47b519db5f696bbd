/*
 * Stand-in for the sliding menu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib),
 * which no registry serves. Written from its callers (MainActivity.initSlidingMenu and the
 * SlidingFragmentActivity stand-in): a view holding the content above a left menu and a right
 * (secondary) menu. A horizontal swipe moves the content aside and uncovers the menu on the other
 * side; a swipe back, or a tap on the content while a menu is open, covers it again. The menus
 * are children of this view, so the activity's findViewById finds their views.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Modes are bare ints here, where the library names them as constants: LEFT, RIGHT and LEFT_RIGHT
 * for 0 to 2, and TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN and TOUCHMODE_NONE for 0 to 2.
 */
public class SlidingMenu extends ViewGroup {
	/** setMode: 0 = left menu, 1 = right menu, 2 = both. */
	private int mMode = 0;
	/** setTouchModeAbove: 0 = swipe from the edges, 1 = anywhere, 2 = none. */
	private int mTouchModeAbove = 0;
	private View mContent, mMenu, mSecondaryMenu;
	private Drawable mShadow, mSecondaryShadow;
	private int mShadowWidth, mBehindOffset;
	private float mFadeDegree;
	/** How far the content is moved: > 0 shows the left menu, < 0 the right one. */
	private float mOffset;
	private float mDownX, mDownY, mStartOffset;
	private boolean mDragging;
	private final int mTouchSlop, mEdge;
	private ValueAnimator mAnimator;
	private final Paint mFadePaint = new Paint();

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdge = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		if (mContent != null)
			removeView(mContent);
		mContent = view;
		addView(view);
		setOffset(0);
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setMenu(View view) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = view;
		addView(view, 0);
		setOffset(mOffset);
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, this, false));
	}

	public void setSecondaryMenu(View view) {
		if (mSecondaryMenu != null)
			removeView(mSecondaryMenu);
		mSecondaryMenu = view;
		addView(view, 0);
		setOffset(mOffset);
	}

	public void setMode(int mode) {
		mMode = mode;
		setOffset(0);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
		invalidate();
	}

	public void setShadowDrawable(int res) {
		mShadow = getResources().getDrawable(res);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int res) {
		mSecondaryShadow = getResources().getDrawable(res);
		invalidate();
	}

	public void setBehindOffsetRes(int res) {
		mBehindOffset = getResources().getDimensionPixelSize(res);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	/** Whether a menu (left or right) is uncovered. */
	public boolean isMenuShowing() {
		return mOffset != 0;
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setOffset(float offset) {
		float max = (mMode != 1 && mMenu != null) ? menuWidth() : 0;
		float min = (mMode != 0 && mSecondaryMenu != null) ? -menuWidth() : 0;
		mOffset = Math.max(min, Math.min(max, offset));
		if (mContent != null)
			mContent.setTranslationX(mOffset);
		if (mMenu != null)
			mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		if (mSecondaryMenu != null)
			mSecondaryMenu.setVisibility(mOffset < 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	private void animateTo(float target) {
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - mBehindOffset);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child == mContent ? width : menuWidth;
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		int menuWidth = Math.max(0, width - mBehindOffset);
		if (mMenu != null)
			mMenu.layout(0, 0, menuWidth, height);
		if (mSecondaryMenu != null)
			mSecondaryMenu.layout(width - menuWidth, 0, width, height);
		if (mContent != null)
			mContent.layout(0, 0, width, height);
		// an open menu stays open at its new width
		if (mOffset != 0 && (mAnimator == null || !mAnimator.isRunning()))
			setOffset(mOffset > 0 ? menuWidth : -menuWidth);
	}

	/** Menus are dimmed by the fade degree as long as they are partly covered; the content casts its shadow on them. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child != mContent && child.getVisibility() == VISIBLE && mFadeDegree > 0 && child.getWidth() > 0) {
			float covered = 1 - Math.min(1, Math.abs(mOffset) / child.getWidth());
			mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * covered), 0, 0, 0));
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mFadePaint);
		}
		if (child == mContent && mShadowWidth > 0) {
			int left = (int) (child.getLeft() + mOffset);
			if (mOffset > 0 && mShadow != null) {
				mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
				mShadow.draw(canvas);
			} else if (mOffset < 0 && mSecondaryShadow != null) {
				int right = left + child.getWidth();
				mSecondaryShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
				mSecondaryShadow.draw(canvas);
			}
		}
		return more;
	}

	private boolean onContent(float x) {
		return mContent != null && x >= mOffset && x < mOffset + mContent.getWidth();
	}

	/** May a horizontal drag that began at mDownX move the content? */
	private boolean canDrag() {
		if (mOffset != 0)
			return true;
		if (mTouchModeAbove == 1)
			return true;
		if (mTouchModeAbove == 0)
			return mDownX < mEdge || mDownX > getWidth() - mEdge;
		return false;
	}

	private void down(MotionEvent ev) {
		if (mAnimator != null)
			mAnimator.cancel();
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = mOffset;
		mDragging = false;
	}

	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
		if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && canDrag()) {
			mDragging = true;
			mDownX = ev.getX();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// while a menu is open, the content only closes it
			return mOffset != 0 && onContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			return mDragging;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return mOffset != 0 || mTouchModeAbove != 2;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mDragging)
				setOffset(mStartOffset + ev.getX() - mDownX);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int half = menuWidth() / 2;
			if (mDragging)
				animateTo(mOffset > half ? menuWidth() : mOffset < -half ? -menuWidth() : 0);
			else if (mOffset != 0)
				animateTo(0);
			mDragging = false;
			return true;
		}
		return true;
	}
}
