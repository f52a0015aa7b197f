/*
 * Keeps the crop rectangle in image pixels and maps it to the screen on each draw, through a
 * uniform scale and centring offsets that computeLayout derives from the current view size. onDraw
 * paints the image, four shade bands around the rectangle, optional thirds lines, the border and
 * the corner dots. On touch down a drag mode is chosen; each later move either shifts the
 * rectangle or moves one corner, clamped to the image, and up or cancel clears the mode.
 * getCropRect and getCroppedImage turn the float rectangle into whole pixels for callers.
 */
package com.torsavio.videomaker.ImageCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted and centred in the view with a crop rectangle over it (initially the
 * whole image). A drag that starts near a corner resizes the rectangle, a drag inside it moves
 * it; the rectangle always stays inside the image. The rectangle is kept in image pixels.
 */
public class CropImageView extends View {

    /** When the rule-of-thirds lines are drawn: never, while dragging, or always. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    /**
     * NONE and MOVE lie outside 0..3, so dragMode holds exactly one of: a corner index, a
     * whole-rectangle move, or no drag.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;
    // Drag modes 0..3 are the corners: top-left, top-right, bottom-right, bottom-left

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch radius around each corner, 24 dp in screen pixels. The drawn dot is a quarter of it,
     * and the minimum crop side is twice it.
     */
    private final float handleRadius;

    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private final RectF crop = new RectF();
    /**
     * scale and the offsets are recomputed in every onDraw and read by the touch code, so touch
     * before the first draw sees scale 1 and zero offsets.
     */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    /**
     * Besides steering onTouchEvent, a non-NONE mode shows the guidelines in ON_TOUCH mode.
     */
    private int dragMode = NONE;
    /**
     * Previous touch point in view pixels; only MOVE drags use it, to compute deltas.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // On a density-3 screen this is 72 px.
        handleRadius = 24 * density;
        // Translucent black, drawn over the image outside the crop.
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
        handlePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // A new image resets the crop to its full extent, for example 0,0 to 1500,1000.
            crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The crop rectangle in image pixels. */
    public Rect getCropRect() {
        // Edges are rounded to whole pixels, then intersected with the image so rounding stays
        // within its bounds.
        Rect r = new Rect(Math.round(crop.left), Math.round(crop.top),
                Math.round(crop.right), Math.round(crop.bottom));
        if (bitmap != null) {
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return r;
    }

    /** Sets the crop rectangle in image pixels; it is clipped to the image. */
    public void setCropRect(Rect rect) {
        // The int edges are copied into the float rectangle before clipping.
        crop.set(rect);
        if (bitmap != null) {
            crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** The image cut to the crop rectangle, or null when there is no image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = getCropRect();
        // createBitmap rejects a width or height of zero, so each is raised to at least 1.
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    // Fits the image into the view, centred
    private void computeLayout() {
        // A 1500x1000 image in a 1080x1600 view gives scale min(0.72, 1.6) = 0.72, so it draws
        // 1080x720 with offsetX 0 and offsetY (1600-720)/2 = 440.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Layout is recomputed on every draw, so it follows changes in view size.
        computeLayout();
        canvas.save();
        // Translating and then scaling puts image pixel (x, y) at offset + x * scale, the same
        // mapping used for l, t, r, b below.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();

        float imgRight = offsetX + bitmap.getWidth() * scale;
        float imgBottom = offsetY + bitmap.getHeight() * scale;
        float l = offsetX + crop.left * scale;
        float t = offsetY + crop.top * scale;
        float r = offsetX + crop.right * scale;
        float b = offsetY + crop.bottom * scale;

        // Shade the image outside the rectangle
        canvas.drawRect(offsetX, offsetY, imgRight, t, shadePaint);
        canvas.drawRect(offsetX, b, imgRight, imgBottom, shadePaint);
        canvas.drawRect(offsetX, t, l, b, shadePaint);
        canvas.drawRect(r, t, imgRight, b, shadePaint);

        // In ON_TOUCH mode the lines show only from touch down to up or cancel, while dragMode is
        // set.
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragMode != NONE)) {
            float w3 = (r - l) / 3f;
            float h3 = (b - t) / 3f;
            canvas.drawLine(l + w3, t, l + w3, b, guidePaint);
            canvas.drawLine(l + 2 * w3, t, l + 2 * w3, b, guidePaint);
            canvas.drawLine(l, t + h3, r, t + h3, guidePaint);
            canvas.drawLine(l, t + 2 * h3, r, t + 2 * h3, guidePaint);
        }
        canvas.drawRect(l, t, r, b, borderPaint);
        // With a 72 px radius the dot is 18 px.
        float dot = handleRadius / 4f;
        canvas.drawCircle(l, t, dot, handlePaint);
        canvas.drawCircle(r, t, dot, handlePaint);
        canvas.drawCircle(r, b, dot, handlePaint);
        canvas.drawCircle(l, b, dot, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here claims no gesture, so the view handles no touches until an image is
        // set.
        if (bitmap == null || scale <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Hit testing uses the offsets and scale from the last draw.
                dragMode = findDragMode(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // A down outside both the rectangle and the corners returns false, so this view
                // gets no move events for that gesture.
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    // The delta is converted to image pixels and clamped so the rectangle cannot
                    // leave the image. With crop.left at 10, a leftward drag of 50 image px is cut
                    // to -10.
                    float dx = clamp((x - lastX) / scale, -crop.left, bitmap.getWidth() - crop.right);
                    float dy = clamp((y - lastY) / scale, -crop.top, bitmap.getHeight() - crop.bottom);
                    crop.offset(dx, dy);
                } else if (dragMode != NONE) {
                    // The finger's view position is mapped back to image pixels, and the corner
                    // goes to that point rather than moving by a delta.
                    resizeCorner((x - offsetX) / scale, (y - offsetY) / scale);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the mode hides ON_TOUCH guidelines on the next redraw.
                dragMode = NONE;
                invalidate();
                return true;
        }
        // Any other action, such as a second pointer, is consumed without changing the rectangle.
        return true;
    }

    // A corner within handleRadius wins over a move from inside the rectangle
    private int findDragMode(float x, float y) {
        // This is the same image-to-view mapping that onDraw uses.
        float l = offsetX + crop.left * scale;
        float t = offsetY + crop.top * scale;
        float r = offsetX + crop.right * scale;
        float b = offsetY + crop.bottom * scale;
        float[][] corners = {{l, t}, {r, t}, {r, b}, {l, b}};
        // Corners are tested in order 0..3, so when a small rectangle puts several within reach,
        // the lowest index wins.
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= handleRadius) {
                return i;
            }
        }
        // Edges count as inside, so a touch exactly on the border starts a move.
        return (x >= l && x <= r && y >= t && y <= b) ? MOVE : NONE;
    }

    // Puts the dragged corner at the image point (px, py), keeping a minimum size inside the image
    private void resizeCorner(float px, float py) {
        // The minimum side is 2 * handleRadius in screen pixels converted to image pixels, capped
        // at the image's shorter side. With radius 72 and scale 0.72 that is 200 image px.
        float min = Math.min(2 * handleRadius / scale, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        // Corners 0 and 3 move the left edge and 1 and 2 the right edge; corners 0 and 1 move the
        // top and 2 and 3 the bottom.
        if (dragMode == 0 || dragMode == 3) {
            crop.left = clamp(px, 0, crop.right - min);
        } else {
            crop.right = clamp(px, crop.left + min, bitmap.getWidth());
        }
        if (dragMode == 0 || dragMode == 1) {
            crop.top = clamp(py, 0, crop.bottom - min);
        } else {
            crop.bottom = clamp(py, crop.top + min, bitmap.getHeight());
        }
    }

    private static float clamp(float v, float lo, float hi) {
        // The max is applied last, so if lo is above hi the result is lo.
        return Math.max(lo, Math.min(hi, v));
    }
}
