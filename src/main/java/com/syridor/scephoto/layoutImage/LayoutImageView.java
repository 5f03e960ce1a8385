package com.syridor.scephoto.layoutImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker layer covering its container. It draws one bitmap through its own matrix, first
 * centred in the view. A drag on the bitmap moves it. In edit mode a frame surrounds the bitmap
 * with three corner handles: delete (top left), to top (top right: drawn above the other layers)
 * and resize/rotate (bottom right). Touches that miss the bitmap and the handles are left to the
 * views beneath.
 */
public class LayoutImageView extends View {
    private static final int NONE = 0, MOVE = 1, RESIZE = 2;
    /** Corner indexes of the handles, in the order top left, top right, bottom right. */
    private static final int DELETE_CORNER = 0, TOP_CORNER = 1, RESIZE_CORNER = 2;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path frame = new Path();
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean centred;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY;

    public LayoutImageView(Context context) {
        super(context);
        handleRadius = 20 * context.getResources().getDisplayMetrics().density;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        centred = false;
        centre();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Shows or hides the frame and its handles; the handles only react while shown. */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centre();
    }

    /** Puts the bitmap in the middle of the view once both exist; done once per bitmap. */
    private void centre() {
        if (bitmap != null && !centred && getWidth() > 0) {
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f,
                    (getHeight() - bitmap.getHeight()) / 2f);
            centred = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        frame.reset();
        frame.moveTo(c[0], c[1]);
        for (int i = 2; i < 8; i += 2) {
            frame.lineTo(c[i], c[i + 1]);
        }
        frame.close();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handleRadius / 8);
        paint.setColor(Color.WHITE);
        canvas.drawPath(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        drawHandle(canvas, c, DELETE_CORNER, Color.RED);
        drawHandle(canvas, c, TOP_CORNER, Color.BLUE);
        drawHandle(canvas, c, RESIZE_CORNER, Color.GREEN);
    }

    private void drawHandle(Canvas canvas, float[] c, int corner, int color) {
        paint.setColor(color);
        canvas.drawCircle(c[2 * corner], c[2 * corner + 1], handleRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null) {
                    return false;
                }
                float[] c = corners();
                if (inEdit && onHandle(c, DELETE_CORNER, x, y)) {
                    mode = NONE;
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                } else if (inEdit && onHandle(c, TOP_CORNER, x, y)) {
                    mode = NONE;
                    bringToFront();
                    if (operationListener != null) {
                        operationListener.onTop(this);
                    }
                } else if (inEdit && onHandle(c, RESIZE_CORNER, x, y)) {
                    mode = RESIZE;
                } else if (onBitmap(x, y)) {
                    mode = MOVE;
                    if (!inEdit && operationListener != null) {
                        operationListener.onEdit(this);
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    resize(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Scales by the ratio of the finger's distances from the bitmap's centre and rotates by the
     * change of its angle around that centre, from the last point to (x, y).
     */
    private void resize(float x, float y) {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        float cx = centre[0], cy = centre[1];
        double oldDistance = Math.hypot(lastX - cx, lastY - cy);
        double newDistance = Math.hypot(x - cx, y - cy);
        if (oldDistance == 0 || newDistance == 0) {
            return;
        }
        float scale = (float) (newDistance / oldDistance);
        float degrees = (float) Math.toDegrees(
                Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(degrees, cx, cy);
    }

    /** The bitmap's corners on screen: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] c = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(c);
        return c;
    }

    private boolean onHandle(float[] c, int corner, float x, float y) {
        return Math.hypot(x - c[2 * corner], y - c[2 * corner + 1]) <= handleRadius;
    }

    /** Maps (x, y) back through the matrix and tells whether it falls inside the bitmap. */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(LayoutImageView v);

        void onTop(LayoutImageView v);
    }
}
