/*
 * A text button for requesting a verification code. Once started, it counts down once per second,
 * showing the remaining seconds, then restores its label and notifies an optional listener. Only
 * one countdown runs at a time: the timer field is non-null while one is active and is cleared on
 * finish or when the view is detached. The default length is 60 seconds.
 */
package com.lanlalix.data.weight;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class PhoneCodeButtonView extends AppCompatTextView {
    private int countdownSeconds;
    private CountDownTimer countDownTimer;
    private CountdownFinishListener countdownFinishListener;
    private Context context;

    public PhoneCodeButtonView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PhoneCodeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        this.setText("获取验证码");
        setCountdownSeconds(60);
    }

    /**
     * 倒计时时间等，单位：秒
     *
     * @param countdownSeconds
     */
    public void setCountdownSeconds(int countdownSeconds) {
        // The value applies only to the next countdown started.
        this.countdownSeconds = countdownSeconds;
    }


    /**
     * 开始倒计时
     */
    public void startCountdown() {
        // A call while a countdown is running is ignored, so repeated taps never stack timers.
        if (countDownTimer == null) {
            // The button stays unclickable until onFinish or detach restores it.
            setClickable(false);
            // Seconds become milliseconds with int arithmetic: 60 gives a 60000 ms run ticking
            // every 1000 ms.
            countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division rounds down, so 59400 ms left shows "59s".
                    long time = millisUntilFinished / 1000;
                    setBackgroundColor(Color.TRANSPARENT);
                    PhoneCodeButtonView.this.setText(time + "s");
                }

                @Override
                public void onFinish() {
                    setClickable(true);
                    PhoneCodeButtonView.this.setText("获取验证码");
                    // The field is cleared before the listener runs, so the listener can start a
                    // new countdown.
                    countDownTimer = null;
                    if (countdownFinishListener != null) {
                        countdownFinishListener.onCountdownFinish();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops ticks from updating a view that is off screen; the button is
        // restored, but onFinish and the listener are not called.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            setClickable(true);
            setText("获取验证码");
        }
    }

    public void setCountdownFinishListener(CountdownFinishListener countdownFinishListener) {
        this.countdownFinishListener = countdownFinishListener;
    }

    public interface CountdownFinishListener {
        void onCountdownFinish();
    }

}
