package com.syridor.scephoto.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a bitmap fitted into the view and lets the user mark the subject with red finger strokes.
 * Stroke points are stored in bitmap coordinates in ImageSelectionActivity.allredpath, and each
 * finished stroke is passed to the DrawFinishedHandler.
 */
public class Activity_CustomBrush extends View {

    /** Receives the points (bitmap coordinates) of one finished stroke. */
    public interface DrawFinishedHandler {
        void onDrawFinished(Set<PointF> points);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF dst = new RectF();
    private Bitmap bitmap;
    private int gravity = Gravity.CENTER;
    private DrawFinishedHandler handler;
    private Set<PointF> stroke = new HashSet<>();

    public Activity_CustomBrush(Context context) {
        this(context, null);
    }

    public Activity_CustomBrush(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        ImageSelectionActivity.bitwidth = bitmap.getWidth();
        ImageSelectionActivity.bitheight = bitmap.getHeight();
        path.reset();
        updateRect();
    }

    /** LEFT/RIGHT and TOP/BOTTOM bits align the fitted bitmap; anything else centres it. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        updateRect();
    }

    public void setDrawFinishedHadler(DrawFinishedHandler handler) {
        this.handler = handler;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRect();
    }

    /** Fits the bitmap into the view keeping its aspect; before layout it uses the bitmap size. */
    private void updateRect() {
        if (bitmap != null) {
            float bw = bitmap.getWidth(), bh = bitmap.getHeight();
            float vw = getWidth() > 0 ? getWidth() : bw, vh = getHeight() > 0 ? getHeight() : bh;
            float scale = Math.min(vw / bw, vh / bh);
            float w = bw * scale, h = bh * scale;
            int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float left = hg == Gravity.LEFT ? 0 : hg == Gravity.RIGHT ? vw - w : (vw - w) / 2;
            float top = vg == Gravity.TOP ? 0 : vg == Gravity.BOTTOM ? vh - h : (vh - h) / 2;
            dst.set(left, top, left + w, top + h);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, dst, null);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stroke = new HashSet<>();
            path.moveTo(x, y);
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            path.lineTo(x, y);
        } else {
            return true;
        }
        addPoint(x, y);
        if (action == MotionEvent.ACTION_UP && handler != null) {
            handler.onDrawFinished(stroke);
        }
        invalidate();
        return true;
    }

    /** Maps a view point into the bitmap, clamps it there and records it. */
    private void addPoint(float x, float y) {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float bx = (x - dst.left) * bw / dst.width(), by = (y - dst.top) * bh / dst.height();
        PointF p = new PointF(Math.max(0, Math.min(bw - 1, bx)), Math.max(0, Math.min(bh - 1, by)));
        stroke.add(p);
        ImageSelectionActivity.allredpath.add(p);
    }
}
