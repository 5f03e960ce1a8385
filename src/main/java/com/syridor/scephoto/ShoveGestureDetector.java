package com.syridor.scephoto;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the vertical move of two fingers that both go up or both go down.
 */
public class ShoveGestureDetector {
    private final OnShoveGestureListener listener;
    /** The y of both fingers at the previous event; NaN when two fingers were not down. */
    private float y0 = Float.NaN, y1 = Float.NaN;
    private float delta;

    public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener on each ACTION_MOVE of exactly two fingers in which both move the same
     * vertical direction.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean two = event.getPointerCount() == 2;
        float new0 = two ? event.getY(0) : Float.NaN, new1 = two ? event.getY(1) : Float.NaN;
        if (action == MotionEvent.ACTION_MOVE) {
            float d0 = new0 - y0, d1 = new1 - y1;
            y0 = new0;
            y1 = new1;
            // False for NaN, for a still finger and for opposite directions.
            if (d0 * d1 > 0) {
                delta = (d0 + d1) / 2;
                return listener.onShove(this);
            }
            return false;
        }
        boolean start = action == MotionEvent.ACTION_POINTER_DOWN;
        y0 = start ? new0 : Float.NaN;
        y1 = start ? new1 : Float.NaN;
        return false;
    }

    /** The mean vertical move of the two fingers since the previous event, in pixels. */
    public float getShovePixelsDelta() {
        return delta;
    }

    public interface OnShoveGestureListener {
        boolean onShove(ShoveGestureDetector detector);
    }

    public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }
}
