/*
 * Draws over the image in onDraw: a shade across the top share of the view that is not yet done,
 * and the percentage centered in the view. setProgress clamps the value and calls invalidate() so
 * the overlay is redrawn.
 */
package com.renvarix.blossom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image overlay for an upload in progress: the part not yet uploaded is dimmed from the top and the
 * percentage is written in the middle.
 */
public class ProcessImageView extends AppCompatImageView {

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;

    public ProcessImageView(Context context) {
        this(context, null);
    }

    public ProcessImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadePaint.setColor(Color.parseColor("#99000000"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp in pixels, following the user's font scale.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        // Values outside 0-100 are clamped, so the shade height below never goes negative or past
        // the view.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Shade height is h * (100 - progress) / 100. With h 200 and progress 30 the top 140 px
        // are dimmed; at 100 nothing is.
        canvas.drawRect(0, 0, w, h * (100 - progress) / 100f, shadePaint);
        // Subtracting half of descent + ascent (ascent is negative) puts the text's vertical
        // middle at h/2.
        canvas.drawText(progress + "%", w / 2f, h / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
