/*
 * Records a new unlock pattern in two passes. The first drawing, which must have at least four
 * cells, is kept in mChosenPattern, and the second drawing must equal it. A match is saved through
 * the application's LockPatternUtils and the lockpattern_control flag is set. A drawing that is
 * too short or does not match shows the Wrong display mode and is wiped two seconds later by
 * mClearPatternRunnable. Any new stroke or clear cancels that pending wipe, and the reset button
 * discards the first drawing.
 */
package com.galmelia.cs_home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmelia.cs_home.util.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码：绘制两次相同的图案后保存，并打开手势密码开关（RESULT_OK）。
 */
public class CreateGesturePasswordActivity extends BaseActivityTwo {

	private TextView mHeadTextView;
	private LockPatternView mLockPatternView;
	/** 第一次绘制的图案，null 表示尚未绘制 */
	private List<LockPatternView.Cell> mChosenPattern = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_lockpattern_new);

		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_create_text);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		// 重画：放弃第一次绘制的图案
		findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChosenPattern = null;
				mLockPatternView.clearPattern();
				mHeadTextView.setText(R.string.lockpattern_recording_intro_header);
			}
		});
		mHeadTextView.setText(R.string.lockpattern_recording_intro_header);
	}

	/**
	 * Posted with a 2000 ms delay after an error, so the red pattern stays visible for two seconds
	 * before it is cleared.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// Cancels a pending delayed clear so it cannot wipe the stroke the user has just
			// started.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeadTextView.setText(R.string.lockpattern_recording_inprogress);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if (mChosenPattern == null) {
				// 第一次：至少连接4个点
				if (pattern.size() < 4) {
					mHeadTextView.setText(R.string.lockpattern_recording_incorrect_too_short);
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				} else {
					// Keeps a copy, so later changes to the list passed in by the view cannot
					// alter the saved first pattern.
					mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
					mLockPatternView.clearPattern();
					mHeadTextView.setText(R.string.lockpattern_need_to_confirm);
				}
			} else if (mChosenPattern.equals(pattern)) {
				// 第二次与第一次相同：保存并打开手势密码
				TApplication.instance.getLockPatternUtils().saveLockPattern(mChosenPattern);
				// MenuRightFragment shows its switch from this key, so it must be committed before
				// the result goes back.
				TApplication.editor.putBoolean("lockpattern_control", true);
				TApplication.editor.commit();
				showMsg(R.string.lockpattern_psw_set_ok);
				// Only this path returns RESULT_OK; leaving any other way gives the caller no OK
				// result.
				setResult(RESULT_OK);
				finish();
			} else {
				mHeadTextView.setText(R.string.lockpattern_need_to_unlock_wrong);
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
			}
		}
	};
}
