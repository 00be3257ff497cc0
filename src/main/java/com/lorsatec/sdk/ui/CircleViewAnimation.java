/*
 * Animates a CircleView's sweep angle by linear interpolation between a start angle and an end
 * angle, and pushes each frame's value into the view.
 */
package com.lorsatec.sdk.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleViewAnimation extends Animation {

    private CircleView circle;

    private float oldAngle;
    private float newAngle;

    public CircleViewAnimation(CircleView c, int newAngle) {
        this.oldAngle = c.getAngle();
        this.newAngle = newAngle;
        this.circle = c;
    }

    public CircleViewAnimation(CircleView c, int oldAngle, int newAngle) {
        this.oldAngle = oldAngle;
        this.newAngle = newAngle;
        this.circle = c;
        // Sets the start angle at once so the view does not keep showing its previous sweep before
        // the first frame.
        c.setAngle(oldAngle);
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, old 0 and new 360 at interpolatedTime 0.25 give 90 degrees.
        float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

        circle.setAngle(angle);
        // setAngle only stores the value; this call asks for the view to be laid out again so the
        // change gets shown.
        circle.requestLayout();
    }


}
