package com.syridor.scephoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syridor.scephoto.Activity.ImageSelectionActivity;

import java.util.ArrayDeque;

/**
 * Shows an editable copy of a bitmap fitted and centred in the view. Depending on the static mode
 * flags of ImageSelectionActivity a touch pans/pinch-zooms, erases circles at an offset above the
 * finger, or erases the connected area of similar colour. Erase steps can be undone and redone.
 * The view-to-bitmap mapping is the fit (min scale, centred) followed by the zoom/pan matrix.
 */
public class ScaleImageView extends View {
    private static final float MIN_ZOOM = 0.5f, MAX_ZOOM = 10f;
    private static final int MAX_STEPS = 10;
    private final int sourceWidth, sourceHeight;
    private final boolean scaledDown;
    private final Matrix zoomMatrix = new Matrix(), matrix = new Matrix(), inverse = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayDeque<int[]> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    private Bitmap bitmap;
    /** Zoom on top of the fit, and the total view px per bitmap px. */
    private float zoom = 1f, scale = 1f;
    private int brushSize = 30, offsetDistance = 150, threshold = 20;
    /** Brush radius and finger offset in bitmap pixels. */
    private float brushRadius, offsetBitmap;
    private float touchX, touchY, lastX, lastY, lastBx, lastBy;
    private boolean touching, circlesHidden, panReady, stepSaved;

    public ScaleImageView(Context context, Bitmap source) {
        super(context);
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxW = dm.widthPixels, maxH = dm.heightPixels - (int) (dm.density * 120);
        scaledDown = sourceWidth > maxW || sourceHeight > maxH;
        Bitmap b = source;
        if (scaledDown) {
            float s = Math.min((float) maxW / sourceWidth, (float) maxH / sourceHeight);
            b = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(sourceWidth * s)),
                    Math.max(1, Math.round(sourceHeight * s)), true);
        }
        bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * d.getScaleFactor()));
                zoomMatrix.postScale(z / zoom, z / zoom, d.getFocusX(), d.getFocusY());
                zoom = z;
                updateMatrix();
                invalidate();
                return true;
            }
        });
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);
        updateMatrix();
    }

    /** Rebuilds the fit + zoom matrix, its inverse and the sizes that depend on the scale. */
    private void updateMatrix() {
        int w = getWidth(), h = getHeight(), bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float fit = w > 0 && h > 0 ? Math.min((float) w / bw, (float) h / bh) : 1f;
        matrix.setScale(fit, fit);
        matrix.postTranslate((w - bw * fit) / 2f, (h - bh * fit) / 2f);
        matrix.postConcat(zoomMatrix);
        matrix.invert(inverse);
        scale = fit * zoom;
        resizePontCircle_OffsetCircle();
        ResizeDustanceOffset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (touching && !circlesHidden) {
            canvas.drawCircle(touchX, touchY - offsetDistance, brushSize, circlePaint);
            canvas.drawCircle(touchX, touchY, 15, circlePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            circlesHidden = false;
        }
        if (ImageSelectionActivity.flag_zoom) {
            zoomTouch(e);
        } else if (ImageSelectionActivity.Auto_Erase) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                autoErase(toBitmap(e.getX(), e.getY()));
            }
        } else if (ImageSelectionActivity.flag_erase) {
            eraseTouch(e);
        }
        return true;
    }

    private void zoomTouch(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                panReady = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() == 1 && panReady && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
                    updateMatrix();
                    invalidate();
                }
                panReady = e.getPointerCount() == 1;
                break;
            default:
                // A finger went down or up: the next single-finger move only re-anchors the pan.
                panReady = false;
                return;
        }
        lastX = e.getX();
        lastY = e.getY();
    }

    /** A drag erases circles along the path of the offset point; one stroke is one undo step. */
    private void eraseTouch(MotionEvent e) {
        touchX = e.getX();
        touchY = e.getY();
        float[] p = toBitmap(touchX, touchY);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                stepSaved = false;
                eraseCircle(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastBx, dy = p[1] - lastBy;
                int steps = (int) Math.ceil(Math.hypot(dx, dy) / Math.max(1f, brushRadius / 2));
                for (int i = 1; i <= steps; i++) {
                    eraseCircle(lastBx + dx * i / steps, lastBy + dy * i / steps);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                return;
        }
        lastBx = p[0];
        lastBy = p[1];
        invalidate();
    }

    /** Maps a view point to the bitmap point offsetDistance above it. */
    private float[] toBitmap(float x, float y) {
        float[] p = {x, y};
        inverse.mapPoints(p);
        p[1] -= offsetBitmap;
        return p;
    }

    private void eraseCircle(float cx, float cy) {
        float r = brushRadius;
        int l = Math.max(0, (int) Math.floor(cx - r)), t = Math.max(0, (int) Math.floor(cy - r));
        int w = Math.min(bitmap.getWidth(), (int) Math.ceil(cx + r)) - l;
        int h = Math.min(bitmap.getHeight(), (int) Math.ceil(cy + r)) - t;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, l, t, w, h);
        boolean changed = false;
        for (int j = 0; j < h; j++) {
            float dy = t + j + 0.5f - cy;
            for (int i = 0; i < w; i++) {
                float dx = l + i + 0.5f - cx;
                if (dx * dx + dy * dy <= r * r && px[j * w + i] != 0) {
                    px[j * w + i] = 0;
                    changed = true;
                }
            }
        }
        if (!changed) {
            return;
        }
        if (!stepSaved) {
            saveStep(pixels());
            stepSaved = true;
        }
        bitmap.setPixels(px, 0, w, l, t, w, h);
    }

    /** Clears the 4-connected area whose RGB is within the threshold of the pixel at p. */
    private void autoErase(float[] p) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int x = (int) Math.floor(p[0]), y = (int) Math.floor(p[1]);
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int[] px = pixels();
        int seed = px[y * w + x];
        if (Color.alpha(seed) == 0) {
            return;
        }
        saveStep(px.clone());
        // Pixels are cleared when pushed, so each is pushed at most once.
        int[] stack = new int[w * h];
        int sp = 0;
        px[y * w + x] = 0;
        stack[sp++] = y * w + x;
        while (sp > 0) {
            int q = stack[--sp], qx = q % w;
            for (int k = 0; k < 4; k++) {
                int n = k == 0 ? (qx > 0 ? q - 1 : -1) : k == 1 ? (qx < w - 1 ? q + 1 : -1) : k == 2 ? q - w : q + w;
                if (n >= 0 && n < px.length && Color.alpha(px[n]) != 0 && near(px[n], seed)) {
                    px[n] = 0;
                    stack[sp++] = n;
                }
            }
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        invalidate();
    }

    private boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= threshold
                && Math.abs(Color.green(a) - Color.green(b)) <= threshold
                && Math.abs(Color.blue(a) - Color.blue(b)) <= threshold;
    }

    private int[] pixels() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private void saveStep(int[] before) {
        undo.push(before);
        if (undo.size() > MAX_STEPS) {
            undo.removeLast();
        }
        redo.clear();
    }

    private void restore(ArrayDeque<int[]> from, ArrayDeque<int[]> to) {
        if (from.isEmpty()) {
            return;
        }
        to.push(pixels());
        bitmap.setPixels(from.pop(), 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public void reDrawUndo() {
        restore(undo, redo);
    }

    public void reDrawRedo() {
        restore(redo, undo);
    }

    public void setbooleanflag_zoom(boolean zoom) {
        ImageSelectionActivity.flag_zoom = zoom;
        touching = false;
        invalidate();
    }

    public void setbooleanflag_erase(boolean erase) {
        ImageSelectionActivity.flag_erase = erase;
        touching = false;
        invalidate();
    }

    public void setBrushSize(int size) {
        brushSize = size;
        resizePontCircle_OffsetCircle();
    }

    public void setOffsetDistanceSize(int distance) {
        offsetDistance = distance;
        ResizeDustanceOffset();
    }

    public void sethresoldSize(int value) {
        threshold = value;
    }

    /** Brush radius in bitmap pixels for the current fit and zoom. */
    public void resizePontCircle_OffsetCircle() {
        brushRadius = brushSize / scale;
    }

    /** Finger offset in bitmap pixels for the current fit and zoom. */
    public void ResizeDustanceOffset() {
        offsetBitmap = offsetDistance / scale;
    }

    /** Hides the erase circles until the next touch. */
    public void setimageInvisible() {
        circlesHidden = true;
        invalidate();
    }

    /** True when the edited copy was scaled down from the source to fit the display. */
    public boolean isScaledDown() {
        return scaledDown;
    }

    /** Scales the edited bitmap back to the source size; the undo history is dropped. */
    public void ResizeBitmap() {
        bitmap = Bitmap.createScaledBitmap(bitmap, sourceWidth, sourceHeight, true);
        undo.clear();
        redo.clear();
        updateMatrix();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
