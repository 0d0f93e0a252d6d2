/*
 * Draws a row of filled circles centred on the top and bottom edges of a LinearLayout. With the
 * canvas clipped to the view, each circle shows as a half-round notch. onSizeChanged works out how
 * many circles fit and how much space is left over. onDraw centres the row by splitting that
 * leftover space across both ends.
 */
package com.renvarix.blossom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CouponDisplayView extends LinearLayout {

    private int circleNum;//item四周 缺圆点个数
    private float gap = 8;//item四周 缺圆点 间隔
    private float radius = 10;//缺圆半径
    private float remain;//剩余距离
    private Paint mPaint;

    public CouponDisplayView(Context context) {
        this(context, null);
    }

    public CouponDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponDisplayView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);

        // Every constructor ends here, so the paint exists however the view is made.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setColor(Color.parseColor("#EFEFEF"));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (remain == 0) {
            // The cast applies to (w - gap) before the float modulo. For w = 300: 292 % 28 = 12,
            // so remain is 12. It is kept after the first nonzero result.
            remain = (int) (w - gap) % (gap + 2 * radius);
        }

        // Each circle takes one gap plus its diameter; for w = 300, 292 / 28 = 10.43, which
        // truncates to 10 circles.
        circleNum = (int) ((w - gap) / (gap + 2 * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        for (int i = 0; i < circleNum; i++) {
            // With w = 300 the first centre is 8 + 10 + 6 = 24 and the tenth is 24 + 9 * 28 = 276,
            // leaving 8 + 6 px at each end.
            float cx = gap + radius + remain / 2 + (gap + radius * 2) * i;
            canvas.drawCircle(cx, 0, radius, mPaint);
            // The centres lie at y = 0 and y = height, so the canvas clip keeps only the half of
            // each circle that falls inside the view.
            canvas.drawCircle(cx, this.getHeight(), radius, mPaint);
        }
    }
}
