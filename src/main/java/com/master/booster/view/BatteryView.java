/*
 * Draws a battery gauge whose geometry all comes from the view's current size and the outline's
 * stroke width, so it scales with the view. setPercent clamps and invalidates, and onDraw reuses
 * the same paints and rect every frame.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline with a cap on the right, filled from the left to a percent (0..100):
 * green above 50, orange above 20, red otherwise.
 */
public class BatteryView extends View {
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int percent;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // 3 dp in pixels, e.g. 9 px at density 3.
        outlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = outlinePaint.getStrokeWidth();
        // The cap takes 6% of the width, and the body ends half a stroke before it, so the
        // stroke's outer edge meets the cap.
        float capWidth = getWidth() * 0.06f;
        float bodyRight = getWidth() - capWidth - stroke / 2;
        float bottom = getHeight() - stroke / 2;
        // Strokes are centred on the path, so the inset of half a stroke keeps the outline from
        // being clipped at the view's edges.
        rect.set(stroke / 2, stroke / 2, bodyRight, bottom);
        canvas.drawRoundRect(rect, stroke, stroke, outlinePaint);
        // fillPaint draws both the white cap and the level, so its colour is set before each of
        // the two rects.
        fillPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(bodyRight, getHeight() * 0.3f, getWidth(), getHeight() * 0.7f, fillPaint);

        float inner = stroke * 1.5f;
        // The fill sits 1.5 strokes inside the outline's centre line on each side. For a width of
        // 200 with a 3 px stroke: cap 12, bodyRight 186.5, inner 4.5, full fill 186.5 - 1.5 - 9 =
        // 176, so 50% fills 88.
        float fillWidth = (bodyRight - stroke / 2 - 2 * inner) * percent / 100f;
        // 51 is green, 50 and 21 orange, 20 and below red.
        fillPaint.setColor(percent > 50 ? 0xFF4CAF50 : percent > 20 ? 0xFFFF9800 : 0xFFF44336);
        canvas.drawRect(stroke / 2 + inner, stroke / 2 + inner, stroke / 2 + inner + fillWidth,
                bottom - inner, fillPaint);
    }
}
