/*
 * Unlocks the app by comparing a drawn gesture with the stored pattern through TApplication's
 * LockPatternUtils. A correct pattern either turns off the pattern lock (when lock_type is
 * "lock_close") or clears TApplication.isLocked, then finishes with RESULT_OK. Wrong patterns of
 * four or more cells are counted; on the fifth, changeStatus wipes the lock and saved login and
 * opens LoginActivity. The "forget" link leads to the same reset after a confirmation dialog. A
 * 30-second countdown can disable the pattern view after repeated failures, and onDestroy cancels
 * it.
 */
package com.galmelia.cs_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galmelia.cs_home.util.LockPatternView;

import java.util.List;

public class LockGesturePasswordActivity extends BaseActivityTwo {

    private TextView mHeadTextView;
    private TextView mForgetTextView;
    private Animation mShakeAnim;
    private LockPatternView mLockPatternView;
    /**
     * Counts wrong patterns of at least four cells. It is reset only when the lockout countdown
     * finishes.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private CountDownTimer mCountdownTimer = null;
    private Handler mHandler = new Handler();
    /**
     * Message 0, posted by the forget link, opens the exit dialog. The missing break only falls
     * through to default, which does nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case 0:
                    setExitMethod();
                default:
                    break;
            }
        }
    };
    private String mLockType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_unlock_new);

        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);

        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        // 忘记手势
        mForgetTextView = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        // 忘记手势
        mForgetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(0);
            }
        });
        mLockType = getIntent().getStringExtra("lock_type");
    }
    
    /**
     * Posted two seconds after a wrong attempt so the red pattern stays visible briefly before it
     * is wiped.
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
            // Cancels a pending delayed clear so it cannot erase the new pattern the user has
            // started drawing.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {

            if (pattern == null)
                return;

            // On a match, lock_type decides the outcome. "lock_close" stores lockpattern_control
            // as false; any other value, including a missing extra, only marks the app unlocked
            // for now.
            if (TApplication.instance.getLockPatternUtils().checkPattern(pattern)) {
                mLockPatternView
                        .setDisplayMode(LockPatternView.DisplayMode.Correct);
                if ("lock_close".equals(mLockType)) {
                    showMsg(R.string.lockgesture_close);
                    TApplication.editor.putBoolean("lockpattern_control",false);
                    TApplication.editor.commit();
                }else{
                    showMsg(R.string.lockgesture_unlock_ok);
                    TApplication.isLocked = false;
                }
                LockGesturePasswordActivity.this.setResult(RESULT_OK);
                LockGesturePasswordActivity.this.finish();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns shorter than four cells only show a length hint and do not count as
                // failed attempts.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    // The count goes 1, 2, 3, 4 with retries 4, 3, 2, 1 shown in red with a shake.
                    // At the fifth failure retry is 0, so changeStatus runs and the method returns
                    // before the lockout check below.
                    int retry = 5
                            - mFailedPatternAttemptsSinceLastTimeout;
                    if (retry >= 0) {
                        if (retry == 0) {
                            changeStatus();
                            return;
                        }
                        mHeadTextView.setText(getString(
                                R.string.lockgesture_password_err_count, retry));
                        mHeadTextView.setTextColor(Color.RED);
                        mHeadTextView.startAnimation(mShakeAnim);
                    }

                } else {
                    showMsg(R.string.lockgesture_password_length);
                }
                // Because retry 0 returns early, this lockout branch is reached only when the
                // count is already five or more from earlier attempts.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                    mHandler.postDelayed(attemptLockout, 2000);
                } else {
                    mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
                }
            }
        }

        private void patternInProgress() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
    };

    Runnable attemptLockout = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            mCountdownTimer = new CountDownTimer(
                    30001L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Subtracting one gives 29 at a tick with 30001 ms left. A tick below 2000 ms
                    // gives 0 or less and restores the normal prompt in white.
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsRemaining > 0) {
                        mHeadTextView.setText(secondsRemaining + " "
                                + getString(R.string.lockgesture_try_again));
                    } else {
                        mHeadTextView.setText(getString(R.string.lockgesture_create_psw));
                        mHeadTextView.setTextColor(Color.WHITE);
                    }

                }

                @Override
                public void onFinish() {
                    // Re-enables drawing and gives the user a fresh set of five attempts.
                    mLockPatternView.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update this activity's views after it is
        // destroyed.
        if (mCountdownTimer != null)
            mCountdownTimer.cancel();
    }

    /** 退出手势密码 */
    public void setExitMethod() {
        // Confirming resets the lock and saved login through changeStatus. Cancelling only closes
        // the dialog and leaves the lock screen in place.
        new AlertDialog.Builder(LockGesturePasswordActivity.this)
                .setTitle(R.string.dialog_btn_prompt)
                .setMessage(R.string.lockgesture_exit)
                .setPositiveButton(R.string.lockgesture_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showMsg(R.string.lockgesture_exit_ok);
                                changeStatus();
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void changeStatus(){
        // Clears the stored pattern and turns lockpattern_control off. It also empties the saved
        // account and password and disables remember and auto login, committing everything in one
        // batch before opening LoginActivity.
        TApplication.instance.getLockPatternUtils()
                .clearLock();
        TApplication.editor.putBoolean("lockpattern_control",false);
        TApplication.editor.putString("login_account","");
        TApplication.editor.putString("login_pwd","");
        TApplication.editor.putBoolean("remember_pwd",false);
        TApplication.editor.putBoolean("auto_login",false);
        TApplication.editor.commit();
        startActivity(new Intent(LockGesturePasswordActivity.this, LoginActivity.class));
    }


}
