/*
 * Builds ready-made view animations for scaling, rotating, sliding and fading. Each factory only
 * creates and returns the Animation, so the caller must start it on a view. None of them sets
 * fillAfter, so a view returns to its own state when the animation ends.
 */
package com.renvarix.blossom.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具类
 */
public class AnimUtils {

    /**
     * 缩放
     */
    public static ScaleAnimation scaleAnim(long duration,float fromXY,float toXY,long startOffset) {
        // The pivot is 0.5 of the view's own width and height, so it scales about its centre;
        // scaleAnim(300, 0f, 1f, 100) waits 100 ms, then grows from nothing to full size over 300
        // ms, slowing near the end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromXY, toXY, fromXY, toXY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setStartOffset(startOffset);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    /**
     * 旋转
     */
    public static RotateAnimation rotateAnim(long duration,int fromXY,float toXY) {
        // Angles are in degrees about the view's centre; no interpolator or start offset is set,
        // so Android's default accelerate-decelerate curve applies and it starts at once.
        RotateAnimation rotateAnimation = new RotateAnimation(fromXY, toXY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        return rotateAnimation;
    }
    /**
     * 平移
     */
    public static TranslateAnimation translationAnim(long duration,float fromXDelta,float toXDelta,float fromYDelta,float toYDelta,long startTime) {
        // This constructor takes absolute pixel offsets from the view's own position; for example,
        // fromYDelta 0 and toYDelta 200 slide the view down 200 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setStartOffset(startTime);
        return translateAnimation;
    }

    /**
     * 透明
     */

    public static AlphaAnimation alphaAnim(float from, float to, long duration, long startTime) {
        // Alpha runs from 0 (invisible) to 1 (opaque); alphaAnim(0f, 1f, 500, 0) fades in over 500
        // ms with the default curve.
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(startTime);
        return alphaAnimation;
    }
}
