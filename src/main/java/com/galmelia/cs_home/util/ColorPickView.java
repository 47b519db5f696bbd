/*
 * Draws a hue ring with a SweepGradient through the COLORS stops, plus a filled centre circle,
 * both centred in a square view. Touch points are turned into coordinates around the centre. If
 * the distance lies between the centre radius and the ring radius, colorAt works out the gradient
 * colour at that angle by interpolating linearly between neighbouring stops. The centre paint also
 * holds the current choice, so the listener fires only when the colour actually changes.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmelia.cs_home.R;

/**
 * 色环：手指在环上按下或滑动时，把所在角度的颜色显示在中心圆并交给 OnColorChangedListener。
 */
public class ColorPickView extends View {

	/**
	 * Red appears at both ends so the ring has no seam where the sweep wraps around.
	 */
	private static final int[] COLORS = { Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
			Color.GREEN, Color.YELLOW, Color.RED };

	private OnColorChangedListener mListener;
	private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 色环半径和中心圆半径，0 表示按控件大小取 */
	private float mCircleRadius;
	private float mCenterRadius;

	public ColorPickView(Context context) {
		this(context, null);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.color_picker);
		mCircleRadius = a.getDimension(R.styleable.color_picker_circle_radius, 0);
		mCenterRadius = a.getDimension(R.styleable.color_picker_center_radius, 0);
		mCenterPaint.setColor(a.getColor(R.styleable.color_picker_center_color, Color.WHITE));
		a.recycle();
		// Centred at 0,0 because onDraw moves the canvas to the view centre before drawing.
		mRingPaint.setShader(new SweepGradient(0, 0, COLORS, null));
		mRingPaint.setStyle(Paint.Style.STROKE);
	}

	public interface OnColorChangedListener {
		void onColorChange(int color);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int min = (int) (240 * getResources().getDisplayMetrics().density);
		// Taking the smaller of the two resolved sizes keeps the view square. The default is 240
		// dp.
		int size = Math.min(resolveSize(min, widthMeasureSpec), resolveSize(min, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	private float circleRadius() {
		return mCircleRadius > 0 ? mCircleRadius : getWidth() * 0.4f;
	}

	private float centerRadius() {
		return mCenterRadius > 0 ? mCenterRadius : circleRadius() * 0.4f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = circleRadius();
		float ring = r - centerRadius();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		mRingPaint.setStrokeWidth(ring / 2);
		// A stroke is centred on its radius, so a circle at r - ring/4 with width ring/2 covers r
		// - ring/2 to r. Touches count across the whole span from the centre radius to r.
		canvas.drawCircle(0, 0, r - ring / 4, mRingPaint);
		canvas.drawCircle(0, 0, centerRadius(), mCenterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float d = (float) Math.hypot(x, y);
			// 只有落在色环上才取色
			if (d < centerRadius() || d > circleRadius()) {
				return true;
			}
			int color = colorAt((float) Math.atan2(y, x));
			if (color != mCenterPaint.getColor()) {
				mCenterPaint.setColor(color);
				invalidate();
				if (mListener != null) {
					mListener.onColorChange(color);
				}
			}
			return true;
		}
		// All other actions are consumed as well, so the rest of the gesture keeps coming to this
		// view.
		return true;
	}

	/** 角度（弧度，与 SweepGradient 同向）对应的环上颜色 */
	private int colorAt(float angle) {
		// Example: angle -pi/2, which is above the centre because y grows downward, gives unit
		// 0.75 and p 4.5. That is halfway between GREEN and YELLOW, rgb(128, 255, 0).
		float unit = (float) (angle / (2 * Math.PI));
		if (unit < 0) {
			unit += 1;
		}
		float p = unit * (COLORS.length - 1);
		int i = (int) p;
		// Guards against unit rounding up to 1, where p would be 6 and i + 1 would index past the
		// last stop.
		if (i >= COLORS.length - 1) {
			return COLORS[COLORS.length - 1];
		}
		float f = p - i;
		int c0 = COLORS[i], c1 = COLORS[i + 1];
		return Color.rgb(mix(Color.red(c0), Color.red(c1), f),
				mix(Color.green(c0), Color.green(c1), f), mix(Color.blue(c0), Color.blue(c1), f));
	}

	private int mix(int a, int b, float f) {
		// Rounded, so f 0.5 between 0 and 255 gives 128.
		return a + Math.round(f * (b - a));
	}
}
