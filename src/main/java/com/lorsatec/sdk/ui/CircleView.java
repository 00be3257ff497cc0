/*
 * Draws a ring-shaped progress view: a full grey track circle, then a red arc over it that sweeps
 * clockwise from the top by angle degrees. onSizeChanged and setStrokeWidth compute the same
 * square bounds, inset by half the stroke so the stroke stays inside the view. setAngle only
 * stores the sweep, so a new angle shows only after something causes onDraw to run again.
 */
package com.lorsatec.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint paint;
    private Paint paintBackground;

    /**
     * Stroke width in pixels, shared by both paints and used to inset the arc bounds.
     */
    private int strokeWidth = 40; // Change the strokewidth as per yourr requirement

    private RectF rect;

    private int viewWidth;
    private int viewHeight;

    /**
     * Sweep of the red arc in degrees; 360 fills the whole ring.
     */
    private float angle;

    /**
     * Android measures arc angles clockwise from 3 o'clock, so 270 starts the arc at 12 o'clock.
     */
    private static final int START_ANGLE_POINT = 270;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.RED);
        paintBackground = new Paint();
        paintBackground.setAntiAlias(true);
        paintBackground.setStyle(Paint.Style.STROKE);
        paintBackground.setStrokeWidth(strokeWidth);
        paintBackground.setColor(Color.GRAY);
        angle = 280F;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Worked example with w=200, h=100 and stroke 40: radius 50, left 50, top 0, right 130,
        // bottom 80. The rect runs from 70,20 to 130,80, so the 40-wide stroke centred on it
        // covers x 50 to 150 and y 0 to 100.
        int radius = (Math.min(w, h) / 2);

        int left = (w - (radius * 2)) / 2;

        int top = (h - (radius * 2)) / 2;

        int right = left + radius * 2 - strokeWidth /2;
        int bottom = top + radius * 2 - strokeWidth /2;

        rect = new RectF(left + strokeWidth / 2, top + strokeWidth / 2, right, bottom);

        // Kept so setStrokeWidth can rebuild the bounds without waiting for a new size.
        viewWidth = w;
        viewHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background ring is drawn first so the progress arc paints over it.
        canvas.drawArc(rect, START_ANGLE_POINT, 360, false, paintBackground);
        canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setStrokeWidth(int stroke) {
        strokeWidth = stroke;
        // Before the first onSizeChanged both sizes are 0, so the rect is built from zeros until
        // the next size change recomputes it.
        rect = getRectF(viewWidth, viewHeight, strokeWidth);
        paintBackground.setStrokeWidth(stroke);
        paint.setStrokeWidth(stroke);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Overridden to recolour the grey track rather than the view's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        paintBackground.setColor(color);
    }

    /**
     * Same math as onSizeChanged, but takes the stroke as a parameter.
     */
    private RectF getRectF(int w, int h, int stroke) {
        int radius = (Math.min(w, h) / 2);

        int left = (w - (radius * 2)) / 2;

        int top = (h - (radius * 2)) / 2;

        int right = left + radius * 2 - stroke /2;
        int bottom = top + radius * 2 - stroke /2;

        return new RectF(left + stroke / 2, top + stroke / 2, right, bottom);
    }
}
