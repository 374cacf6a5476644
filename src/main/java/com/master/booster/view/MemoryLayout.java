/*
 * Shows a percentage as a ring, an arc over it and centred text. setMemUsage clamps and redraws.
 * updateMemUsage either sets the value directly or animates it through setMemUsage on every frame,
 * and it cancels any running animator first so only one drives the value. onDraw fits a square
 * ring into the view's current size.
 */
package com.master.booster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc and a centred "NN%" text showing a memory percentage (0..100).
 */
public class MemoryLayout extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;
    private ValueAnimator animator;

    public MemoryLayout(Context context) {
        this(context, null);
    }

    public MemoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp shared by the ring and the arc, so the arc covers the ring exactly.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x40FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the text follow the user's font size setting.
        textPaint.setTextSize(28 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMemUsage(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /**
     * Moves to the new percentage, sliding over 500 ms when animate is true.
     */
    public void updateMemUsage(int percent, boolean animate) {
        if (animator != null) {
            // Without the cancel, an older animator would go on writing its values after the new
            // one starts.
            animator.cancel();
        }
        if (!animate) {
            setMemUsage(percent);
            return;
        }
        // Starts from the value now shown, which can be midway through a cancelled animation, so
        // the arc moves on without a jump.
        animator = ValueAnimator.ofInt(this.percent, Math.max(0, Math.min(100, percent)));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt gives Integer values, so the cast holds.
                setMemUsage((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Centres a square of side min(width, height), inset by half a stroke. In a 300x200 view
        // with a 24 px stroke: size 200, left 62, top 12, oval 62..238 by 12..188.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // -90 starts at twelve o'clock, and each percent is 3.6 degrees clockwise, so 25 draws a
        // quarter and 100 a full circle.
        canvas.drawArc(oval, -90, percent * 3.6f, false, arcPaint);
        // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // until the text is vertically centred.
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent + "%", oval.centerX(), y, textPaint);
    }
}
