/*
 * Checks three custom widgets inside a set-up Activity: the arcs CircleView draws, as ShadowCanvas
 * records them, the buttons of CompatTimePickerDialog, and the touch listener of
 * InterceptTouchEventRelativeLayout.
 */
package com.lorsatec.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Draws onto a bare Canvas whose shadow records each arc in drawing order, the grey circle
     * first.
     */
    private static ShadowCanvas drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void ringIsDrawnAtItsAngleOverAGreyCircle() {
        CircleView ring = new CircleView(activity, null);
        ring.layout(0, 0, 200, 100);
        ShadowCanvas canvas = drawn(ring);
        ShadowCanvas.ArcPaintHistoryEvent grey = canvas.getDrawnArc(0), arc = canvas.getDrawnArc(1);
        assertEquals(360f, grey.sweepAngle, 0f);
        assertEquals(Color.GRAY, grey.paint.getColor());
        // In a 200 by 100 view the arc's oval is a 60 square centred at (100, 50); a start of 270
        // is twelve o'clock on Android's clockwise angles.
        assertEquals(new RectF(70, 20, 130, 80), arc.oval);
        assertEquals(270f, arc.startAngle, 0f);
        assertEquals(280f, arc.sweepAngle, 0f);
        assertEquals(Color.RED, arc.paint.getColor());

        // Halfway (0.5) from 0 to 90 degrees sets the sweep to 45.
        new CircleViewAnimation(ring, 0, 90).applyTransformation(0.5f, new Transformation());
        ring.setStrokeWidth(20);
        arc = drawn(ring).getDrawnArc(1);
        assertEquals(45f, arc.sweepAngle, 0f);
        // A stroke of 20 widens the oval to an 80 square around the same centre.
        assertEquals(new RectF(60, 10, 140, 90), arc.oval);
    }

    @Test
    public void timePickerOkReportsTimeAndCancelDoesNot() {
        List<String> set = new ArrayList<>();
        // Records "hour:minute" each time the dialog reports a time.
        CompatTimePickerDialog dialog = new CompatTimePickerDialog(activity, (v, h, m) -> set.add(h + ":" + m), 13, 45, true);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dismissal goes through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the OK press recorded a time; the cancel added nothing.
        assertEquals(List.of("13:45"), set);
    }

    @Test
    public void layoutShowsTouchesAndPassesThemOn() {
        InterceptTouchEventRelativeLayout layout = new InterceptTouchEventRelativeLayout(activity);
        List<Integer> seen = new ArrayList<>(), childGot = new ArrayList<>();
        View child = new View(activity);
        // add returns true, so the child consumes ACTION_DOWN and ACTION_UP is routed to it as
        // well.
        child.setOnTouchListener((v, e) -> childGot.add(e.getAction()));
        layout.addView(child);
        layout.layout(0, 0, 100, 100);
        // The child needs bounds, or the touch at (10, 10) misses it.
        child.layout(0, 0, 100, 100);
        layout.setOnInterceptTouchEventListener(e -> seen.add(e.getAction()));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen);
        // The listener sees each event without taking it away from the child.
        assertEquals(seen, childGot);
    }
}
