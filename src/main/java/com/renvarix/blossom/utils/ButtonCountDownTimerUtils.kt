/*
 * Counts down on a Button, blocking clicks and showing the seconds left on each tick, then
 * restoring a retry label and clickability once finished.
 */
package com.renvarix.blossom.utils

import android.os.CountDownTimer
import android.widget.Button

class ButtonCountDownTimerUtils(val button: Button, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        button.isClickable = false
        // Integer division truncates, so 4999 ms left shows 4S.
        button.text = "${millisUntilFinished / 1000}S"
    }

    override fun onFinish() {
        button.text = "重新获取"
        button.isClickable = true
    }
}
