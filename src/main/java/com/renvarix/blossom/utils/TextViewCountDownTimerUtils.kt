/*
 * Runs the same countdown as the button version but on any TextView, showing the seconds left with
 * a retry prompt on each tick and restoring the plain retry label when finished.
 */
package com.renvarix.blossom.utils

import android.os.CountDownTimer
import android.widget.TextView

class TextViewCountDownTimerUtils(val mTextView: TextView, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        // Clickability is switched off again on every tick, so it stays off for the whole
        // countdown.
        mTextView.isClickable = false
        mTextView.text = "${millisUntilFinished / 1000}s后重新获取"
    }

    override fun onFinish() {
        mTextView.text = "重新获取"
        mTextView.isClickable = true
    }
}
