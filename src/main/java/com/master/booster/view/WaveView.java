/*
 * Draws two translucent sine waves filled from below, a back one a quarter wavelength ahead of the
 * front one. Both are rebuilt into the same reused Path from the current size, level and shift.
 * The setters invalidate, so an animator driving them redraws the view every frame.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a sine wave filled from the bottom up to a level (0 empty .. 1 full). The shift (0..1)
 * moves the wave by a fraction of its length, so animating it makes the wave flow.
 */
public class WaveView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float level;
    private float shift;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(0x40FFFFFF);
        frontPaint.setColor(0x80FFFFFF);
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        // Clamped, so an overshooting value still draws a full or empty view.
        this.level = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    public void setShift(float shift) {
        // Not clamped: the sine is periodic, so any shift gives a valid wave.
        this.shift = shift;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 0.25 offset keeps the two layers a quarter wavelength apart, so their crests never
        // line up.
        drawWave(canvas, backPaint, shift + 0.25f);
        drawWave(canvas, frontPaint, shift);
    }

    private void drawWave(Canvas canvas, Paint paint, float phase) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0, and a level of 0 draws nothing at all.
        if (width == 0 || height == 0 || level <= 0f) {
            return;
        }
        // top is the wave's middle line: level 0.25 in a 400 px view puts it at y = 300, with
        // crests 16 px (4% of the height) above and below.
        float top = height * (1f - level);
        float amplitude = height * 0.04f;
        path.reset();
        // Starting at the bottom-left corner makes the closed path fill everything beneath the
        // wave.
        path.moveTo(0, height);
        // 4 px steps; when the width is not a multiple of 4, the lineTo after the loop still
        // reaches the right edge.
        for (int x = 0; x <= width; x += 4) {
            // One full sine period spans the width, and phase moves it by that fraction of a
            // period.
            double angle = 2 * Math.PI * ((float) x / width + phase);
            path.lineTo(x, top + (float) (amplitude * Math.sin(angle)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
