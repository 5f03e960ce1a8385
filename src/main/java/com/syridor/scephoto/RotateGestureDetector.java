package com.syridor.scephoto;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the turn of the line through the first two fingers between touch events.
 */
public class RotateGestureDetector {
    private final OnRotateGestureListener listener;
    /** Angle of the finger line at the previous event; NaN when there was no such line. */
    private float angle = Float.NaN;
    private float delta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener on each ACTION_MOVE with two or more fingers down. The angle is taken
     * again when a second finger goes down and forgotten on any other change of fingers.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Screen y grows downwards; negate it so a counter-clockwise turn gives a positive angle.
        float current = event.getPointerCount() < 2 ? Float.NaN : (float) Math.toDegrees(Math.atan2(
                event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
        if (action == MotionEvent.ACTION_MOVE) {
            float change = current - angle;
            angle = current;
            if (Float.isNaN(change)) {
                return false;
            }
            delta = change > 180 ? change - 360 : change < -180 ? change + 360 : change;
            return listener.onRotate(this);
        }
        angle = action == MotionEvent.ACTION_POINTER_DOWN ? current : Float.NaN;
        return false;
    }

    /**
     * The change of the finger line's angle since the previous event, in degrees within
     * -180..180; positive is counter-clockwise on screen.
     */
    public float getRotationDegreesDelta() {
        return delta;
    }

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }
}
