/*
 * Draws one bitmap through a single matrix and turns touches into moves, scaling and rotation of
 * that matrix. The first draw or touch after the layer is measured centres the bitmap at no more
 * than half the layer's width; later gestures only post changes onto that same matrix. On a press
 * the handles are tested before the body, the mode chosen then steers every move until the finger
 * lifts, and a press that never moved counts as a tap. The bitmap and the listener must be set
 * before the first draw or touch, as both are used without a check.
 */
package vim.lab.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the whole layer it is added to: draws its bitmap and, while in edit, a frame
 * with a delete handle (red, top left) and a scale-and-rotate handle (blue, bottom right).
 * Touches outside the sticker pass to the views below.
 */
public class StickerView extends View {
    /**
     * Each call fires on the gesture its name says: a touch on an unselected sticker selects it
     * and brings it to the front, a tap on a sticker (in edit or not) edits it, lifting the finger
     * releases it, and the delete handle deletes it.
     */
    public interface OperationListener {
        default void onDelete(StickerView stickerView) {
        }

        default void onSelect(StickerView stickerView) {
        }

        default void onEdit(StickerView stickerView) {
        }

        default void onRelease(StickerView stickerView) {
        }

        default void onBringToFront(StickerView stickerView) {
        }
    }

    /**
     * Set on ACTION_DOWN, read on each ACTION_MOVE and reset to NONE on ACTION_UP.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also sets the touch tolerance of both handles, 1.5 times this radius.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * placed stays true once the matrix has its start position; moved records whether the pointer
     * changed position since the press, which separates a tap from a drag.
     */
    private boolean isText, inEdit, placed, moved;
    private OperationListener listener;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the next draw or touch centre the new bitmap again, dropping any
        // drag, scale or rotation done before.
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Corners left-top, right-top, right-bottom, left-bottom, then the centre, on screen. */
    private float[] points() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        // Maps in place through the current matrix, so even indices are x and odd ones y: 0,1 is
        // the delete corner, 4,5 the scale corner and 8,9 the centre, whatever the rotation.
        matrix.mapPoints(points);
        return points;
    }

    private void place() {
        // Before layout the width is 0, which would give a scale of 0, so placing waits until the
        // view is measured.
        if (placed || getWidth() == 0) {
            return;
        }
        // Scale never exceeds 1: an 800 px bitmap in a 1080 px layer gets min(1, 540 / 800) =
        // 0.675 and is then offset by (1080 - 540) / 2 = 270; a 400 px one stays at 1.
        float scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = points();
            // Joins each corner to the next, with j wrapping from 3 back to 0 to close the frame.
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], framePaint);
            }
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], handleRadius, handlePaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(p[4], p[5], handleRadius, handlePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean inside(float x, float y) {
        // Hit tests in the bitmap's own coordinates through the inverse matrix, so a rotated or
        // scaled sticker reacts to its true outline rather than a bounding box; the edges count as
        // inside.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        place();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = points();
                moved = false;
                // Handles act only in edit and are tested before the body, so where they overlap
                // the bitmap, or each other on a tiny sticker, delete wins over scale and both
                // over drag.
                if (inEdit && near(x, y, p[0], p[1])) {
                    listener.onDelete(this);
                    // Leaves mode unchanged, so later moves of this gesture transform nothing; the
                    // lift still calls onRelease.
                    return true;
                } else if (inEdit && near(x, y, p[4], p[5])) {
                    mode = SCALE_ROTATE;
                } else if (inside(x, y)) {
                    mode = DRAG;
                    if (!inEdit) {
                        listener.onSelect(this);
                        listener.onBringToFront(this);
                    }
                } else {
                    // Refusing the press means this view gets no more of the gesture, so it
                    // reaches the views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Post-translation works in layer coordinates, so the sticker follows the
                    // finger whatever its scale or rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] c = points();
                    float cx = c[8], cy = c[9];
                    // Ratio of the finger's distances from the centre and change of its angle:
                    // centre (100,100), last (200,100), now (100,200) gives scale 1 and 90
                    // degrees, clockwise on screen since y grows downward.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(degrees, cx, cy);
                }
                moved = moved || x != lastX || y != lastY;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap on the body edits, whether or not this press just selected the sticker; a
                // press on the scale handle never does.
                if (mode == DRAG && !moved) {
                    listener.onEdit(this);
                }
                mode = NONE;
                listener.onRelease(this);
                return true;
        }
        // Other actions, such as a second pointer, are claimed only while a gesture is in
        // progress.
        return mode != NONE;
    }
}
