/*
 * An on/off toggle view drawn from optional styled drawables. Without them it draws a rounded
 * track and a white round thumb. mState holds the logical value. mThumbX overrides the thumb
 * position only during a drag, and setSwitch, release and cancel all reset it to -1. On release
 * the touch code decides whether the gesture was a tap, which flips the state, or a drag, which
 * settles on the half where the thumb ended.
 */
package com.galmelia.cs_home.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galmelia.cs_home.R;

/**
 * 开关按钮：点一下或把滑块拖到另一边即切换，只有用户的切换才通知 OnChangeListener；
 * setSwitch 只改显示，不通知。
 */
public class SwitchButton extends View {

	private boolean mState = false;
	private OnChangeListener mListener;
	private Drawable mBottom, mThumb, mFrame;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	/** 拖动中滑块左边的位置，-1 表示没有拖动 */
	private float mThumbX = -1;
	private float mDownX;
	private boolean mMoved;
	/**
	 * Distance a finger must travel before a press counts as a drag instead of a tap.
	 */
	private int mTouchSlop;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.switchStyle);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySwitch, defStyle, 0);
		mBottom = a.getDrawable(R.styleable.MySwitch_switchBottom);
		mThumb = a.getDrawable(R.styleable.MySwitch_switchThumb);
		mFrame = a.getDrawable(R.styleable.MySwitch_switchFrame);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public void setSwitch(boolean state) {
		mState = state;
		mThumbX = -1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 56 by 28 dp, scaled to pixels by screen density.
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (56 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	/**
	 * The thumb is square and as wide as the view is tall.
	 */
	private int thumbSize() {
		return getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), t = thumbSize();
		// When not dragging, the thumb sits at 0 when off and at w - t when on. For example, a
		// 112x56 view puts it at 56.
		float x = mThumbX >= 0 ? mThumbX : (mState ? w - t : 0);
		if (mBottom != null) {
			mBottom.setBounds(0, 0, w, h);
			// A state-list drawable can pick its on or off look from the selected state.
			mBottom.setState(mState ? ENABLED_SELECTED_STATE_SET : ENABLED_STATE_SET);
			mBottom.draw(canvas);
		} else {
			// 开：绿色底；关：灰色底
			mPaint.setColor(mState ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xBB, 0xBB, 0xBB));
			mRect.set(0, 0, w, h);
			canvas.drawRoundRect(mRect, h / 2f, h / 2f, mPaint);
		}
		if (mThumb != null) {
			mThumb.setBounds((int) x, 0, (int) x + t, h);
			mThumb.draw(canvas);
		} else {
			mPaint.setColor(Color.WHITE);
			canvas.drawCircle(x + t / 2f, h / 2f, t / 2f - 2, mPaint);
		}
		if (mFrame != null) {
			mFrame.setBounds(0, 0, w, h);
			mFrame.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// max is the thumb's travel range. For a 112x56 view it is 56.
		int max = getWidth() - thumbSize();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mMoved = false;
			// Stops scrolling parents from intercepting the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop, mMoved stays true for the rest of the gesture, even if the
			// finger comes back.
			if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				// The drag offset is measured from where the thumb rests for the current state and
				// clamped to 0..max. Example: when on with max 56, a 20 px leftward move puts the
				// thumb at 36.
				float start = mState ? max : 0;
				mThumbX = Math.max(0, Math.min(max, start + event.getX() - mDownX));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 拖过一半算切到另一边，没拖动算点击
			boolean state = mMoved ? mThumbX > max / 2f : !mState;
			mThumbX = -1;
			invalidate();
			if (state != mState) {
				mState = state;
				if (mListener != null) {
					mListener.onChange(this, mState);
				}
			}
			break;
		// A cancelled gesture snaps the thumb back without changing the state or notifying the
		// listener.
		case MotionEvent.ACTION_CANCEL:
			mThumbX = -1;
			invalidate();
			break;
		}
		return true;
	}
}
