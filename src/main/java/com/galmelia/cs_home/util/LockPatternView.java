/*
 * A 3x3 gesture pad view. Touch events add the cells under the finger to mPattern, and a parallel
 * lookup grid marks used cells so none is added twice. onDraw renders the joined path and the
 * cells in the line color or in red, depending on the display mode, which is set from outside and
 * reset to Correct on every clear. Listeners hear cleared and started on each press, and every
 * added cell. The finished list is sent only on a normal lift.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.galmelia.cs_home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 手势密码盘：手指划过的点依次连成图案，抬起时把图案交给 OnPatternListener。
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点，同一行列只有一个实例 */
	public static class Cell {
		/**
		 * All nine cells are made once here, so Cell.of always returns the same instance for a row
		 * and column, and cells can be compared with ==; a row or column outside 0..2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		/** 正确（绿色） */
		Correct,
		/** 错误（红色） */
		Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Values of the aspect attribute: square makes both sides equal, lock width keeps the width
	 * and caps the height at it, and lock height does the reverse.
	 */
	private static final int ASPECT_SQUARE = 0;
	private static final int ASPECT_LOCK_WIDTH = 1;
	private static final int ASPECT_LOCK_HEIGHT = 2;

	private OnPatternListener mOnPatternListener;
	/**
	 * Ordered cells of the current pattern; capacity 9 because a cell can be used at most once.
	 */
	private ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors mPattern as a grid, so "already used" is one array read; it must change together
	 * with mPattern, as addCellOnly and clearPattern do.
	 */
	private boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = false;
	/**
	 * Last finger position, where the trailing line of an unfinished pattern ends.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private int mAspect;
	private int mLineColor;
	private Drawable mBtnNormal, mBtnTouched, mCircleGreen, mCircleRed;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		mAspect = a.getInt(R.styleable.LockPatternView_aspect, ASPECT_SQUARE);
		// The line color defaults to a green when the attribute is absent; red replaces it in
		// Wrong mode.
		mLineColor = a.getColor(R.styleable.LockPatternView_line, Color.rgb(0x4C, 0xD9, 0x64));
		mBtnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
		mBtnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
		mCircleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
		mCircleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
		// Drawables stay null when their attributes are missing; onDraw then paints plain circles
		// instead.
		a.recycle();
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		// A fresh array, so after this no cell is marked used.
		mPatternDrawLookup = new boolean[3][3];
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Minimum of 240dp, e.g. 480 px at density 2, used as the wanted size unless the measure
		// spec limits it; the aspect rule then shrinks one side.
		int min = (int) (240 * getResources().getDisplayMetrics().density);
		int w = resolveSize(min, widthMeasureSpec);
		int h = resolveSize(min, heightMeasureSpec);
		switch (mAspect) {
		case ASPECT_SQUARE:
			w = h = Math.min(w, h);
			break;
		case ASPECT_LOCK_WIDTH:
			h = Math.min(w, h);
			break;
		case ASPECT_LOCK_HEIGHT:
			w = Math.min(w, h);
			break;
		}
		setMeasuredDimension(w, h);
	}

	/**
	 * Each cell is a third of the padded content area; width and height differ when the view isn't
	 * square.
	 */
	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	/**
	 * Center of a column: a content width of 300 with left padding 10 gives cells of 100, so
	 * column 1 centers at 10 + 100 + 50 = 160.
	 */
	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
	}

	/** 手指所在的点，离点心不到半径时才算命中 */
	private Cell hitCell(float x, float y) {
		// The radius is 0.35 of the smaller cell side, e.g. 35 px in 100 px cells, which leaves a
		// gap between neighbouring hit zones where no cell is picked.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (Math.hypot(x - centerX(j), y - centerY(i)) < radius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	/**
	 * Adds a cell, first adding any cell it jumped over.
	 */
	private void addCell(Cell cell) {
		if (!mPattern.isEmpty()) {
			// 跳过中间点时把中间点也连上
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = cell.row - last.row;
			int dc = cell.column - last.column;
			// Only a jump of two rows and/or two columns, with no step of one either way, passes
			// here, e.g. (0,0) to (2,2) or (0,0) to (0,2). Halving the difference gives the middle
			// cell, (1,1) or (0,1), which is added first unless already used. A move such as (0,0)
			// to (2,1) adds nothing in between.
			if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
				int r = last.row + dr / 2;
				int c = last.column + dc / 2;
				if (!mPatternDrawLookup[r][c]) {
					addCellOnly(Cell.of(r, c));
				}
			}
		}
		addCellOnly(cell);
	}

	/**
	 * Every added cell triggers haptic feedback when enabled and sends the listener a copy, so the
	 * listener may keep the list while mPattern keeps changing.
	 */
	private void addCellOnly(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press always starts over, discarding the previous pattern and any Wrong mode;
			// the cleared callback comes before started.
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			// Set even when the press hits no cell, so cells are still picked up by moving onto
			// them.
			mPatternInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
			mInProgressX = x;
			mInProgressY = y;
			Cell first = hitCell(x, y);
			if (first != null) {
				addCell(first);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPatternInProgress) {
				return true;
			}
			// Walks the batched historical samples and then the current point (i equal to the
			// history size). A fast swipe that crossed a cell between two delivered events still
			// adds it, in order.
			for (int i = 0; i <= event.getHistorySize(); i++) {
				float hx = i < event.getHistorySize() ? event.getHistoricalX(i) : x;
				float hy = i < event.getHistorySize() ? event.getHistoricalY(i) : y;
				Cell cell = hitCell(hx, hy);
				if (cell != null && !mPatternDrawLookup[cell.row][cell.column]) {
					addCell(cell);
				}
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPatternInProgress) {
				return true;
			}
			mPatternInProgress = false;
			invalidate();
			// Cancel ends the gesture without reporting, and a lift with no cells picked reports
			// nothing either.
			if (event.getAction() == MotionEvent.ACTION_UP && !mPattern.isEmpty()
					&& mOnPatternListener != null) {
				mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
		// Red for the line and touched cells in Wrong mode, otherwise the configured line color.
		int color = wrong ? Color.RED : mLineColor;
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;

		// 连线
		if (!mPattern.isEmpty()) {
			mPath.reset();
			for (int i = 0; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				if (i == 0) {
					mPath.moveTo(centerX(cell.column), centerY(cell.row));
				} else {
					mPath.lineTo(centerX(cell.column), centerY(cell.row));
				}
			}
			// While the finger is down, the path continues from the last cell to the finger.
			if (mPatternInProgress) {
				mPath.lineTo(mInProgressX, mInProgressY);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(radius / 4);
			mPaint.setColor(color);
			// The line is drawn partly transparent; alpha is restored because the same paint draws
			// the cells next.
			mPaint.setAlpha(160);
			canvas.drawPath(mPath, mPaint);
			mPaint.setAlpha(255);
		}

		// 九个点
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				int cx = (int) centerX(j);
				int cy = (int) centerY(i);
				int r = (int) radius;
				boolean on = mPatternDrawLookup[i][j];
				// Touched cells get the green or red circle drawable; if that drawable is missing,
				// a stroked ring in the current color is drawn instead. Untouched cells get no
				// ring here.
				Drawable circle = on ? (wrong ? mCircleRed : mCircleGreen) : null;
				Drawable btn = on ? mBtnTouched : mBtnNormal;
				if (circle != null) {
					circle.setBounds(cx - r, cy - r, cx + r, cy + r);
					circle.draw(canvas);
				} else if (on) {
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(radius / 10);
					mPaint.setColor(color);
					canvas.drawCircle(cx, cy, radius, mPaint);
				}
				// The button drawable goes on top. Without it, a filled dot a third of the radius
				// is drawn, plus a gray outline ring on untouched cells.
				if (btn != null) {
					btn.setBounds(cx - r, cy - r, cx + r, cy + r);
					btn.draw(canvas);
				} else {
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(on ? color : Color.LTGRAY);
					canvas.drawCircle(cx, cy, radius / 3, mPaint);
					if (!on) {
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setStrokeWidth(radius / 12);
						canvas.drawCircle(cx, cy, radius, mPaint);
					}
				}
			}
		}
	}
}
