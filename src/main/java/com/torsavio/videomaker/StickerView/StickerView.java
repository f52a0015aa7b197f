/*
 * Touch handling runs in two stages: onInterceptTouchEvent claims a gesture only when ACTION_DOWN
 * lands on a corner icon or a sticker, and onTouchEvent then picks a mode at that down event and
 * follows it until up or cancel. At the down event the selected sticker's matrix, and for icons
 * the sticker centre, finger distance and angle, are saved in fields. Each later move rebuilds the
 * matrix from those saved values. Icon actions reach the view through the StickerIconEvent
 * callbacks, which call the package-private methods at the end of the class. Icon positions are
 * not stored between frames; they are recomputed from the selected sticker's corners at each draw
 * and each hit test.
 */
package com.torsavio.videomaker.StickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that draws stickers over its children. The selected sticker gets a border and the
 * corner icons; it is dragged with a finger and deleted, flipped or scaled with the icons.
 * Locked: no border or icons are drawn and touches are ignored, so drawing the view gives only
 * the children and the stickers. Constrained: a moved sticker stays inside the view (its bounds
 * when it fits, otherwise its centre).
 */
public class StickerView extends FrameLayout {

    /**
     * Every call site checks for a null listener first, so leaving it unset is allowed.
     */
    public interface StickerListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    /**
     * Set at ACTION_DOWN and reset to MODE_NONE at ACTION_UP and ACTION_CANCEL, so a mode never
     * outlives one gesture.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    /**
     * Drawn from index 0 upward, so the last sticker is on top; findSticker searches from the end
     * so that hits match what is seen.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    // Added before the view had a size; centred in onSizeChanged.
    private final List<Sticker> unplaced = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Snapshot of the selected sticker's matrix at ACTION_DOWN. Moves start again from it with the
     * total offset, so small errors do not add up across events.
     */
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;

    private Sticker currentSticker;
    private StickerIcon currentIcon;
    private StickerListener stickerListener;
    private boolean locked;
    private boolean constrained;

    private int mode = MODE_NONE;
    /**
     * Becomes true once the finger passes the touch slop and stays true for the rest of the
     * gesture; it separates a drag from a tap.
     */
    private boolean moved;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Sticker centre in view coordinates, captured on an icon down; used as the pivot and
     * reference point for scaling and rotation.
     */
    private float centerX;
    private float centerY;
    private float downDistance;
    private float downAngle;
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Radius in pixels; on a screen with density 2 this is 30 px.
        iconRadius = 15 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        // The view keeps its own copy of the list, so later changes to the caller's list have no
        // effect.
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public List<Sticker> getStickers() {
        // The live list, not a copy.
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Adds the sticker on top, selects it and reports onStickerAdded. It is centred (position 1,
     * the only position the app uses) and scaled down to fit when larger than the view.
     */
    public void addSticker(Sticker sticker, int position) {
        stickers.add(sticker);
        // Before the first layout the size is 0, so centring is put off until onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            placeSticker(sticker);
        } else {
            unplaced.add(sticker);
        }
        currentSticker = sticker;
        if (stickerListener != null) {
            stickerListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    private void placeSticker(Sticker sticker) {
        // Scales down only, never up. Example: view 1080x1920, sticker 2160x1000: the ratios are
        // 0.5 and 1.92, so the scale is 0.5, the size becomes 1080x500 and the shift is (0, 710).
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(),
                (float) getHeight() / sticker.getHeight()));
        Matrix matrix = sticker.getMatrix();
        // Any earlier transform on the sticker is dropped.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the pending stickers in the list until a real size arrives.
        if (w > 0 && h > 0) {
            for (Sticker sticker : unplaced) {
                placeSticker(sticker);
            }
            unplaced.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers always sit above them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && currentSticker != null) {
            float[] p = currentSticker.getMappedBoundPoints();
            // Four lines between the mapped corners, not a rect, so the border follows rotation;
            // pairs are 0-1 left-top, 2-3 right-top, 4-5 left-bottom, 6-7 right-bottom.
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
            placeIcons(p);
            for (StickerIcon icon : icons) {
                icon.draw(canvas);
            }
        }
    }

    /** Puts each icon's centre on its corner of the selected sticker. */
    private void placeIcons(float[] corners) {
        for (StickerIcon icon : icons) {
            // The corner number indexes x, y pairs: corner 3 reads entries 6 and 7.
            icon.x = corners[icon.getCorner() * 2];
            icon.y = corners[icon.getCorner() * 2 + 1];
            icon.radius = iconRadius;
        }
    }

    private StickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        // The sticker may have moved since the last draw, so positions are refreshed before
        // testing.
        placeIcons(currentSticker.getMappedBoundPoints());
        // When icons overlap, the earliest one in the list wins.
        for (StickerIcon icon : icons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under the point, or null. */
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Touches away from stickers and icons are left to the children.
            return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downTime = event.getEventTime();
                moved = false;
                mode = MODE_NONE;
                // Icons are checked before stickers, so an icon wins over a sticker under it and
                // still works where it hangs outside the sticker.
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    mode = MODE_ICON;
                    // currentSticker is non-null here, because findIcon returns null without a
                    // selection.
                    downMatrix.set(currentSticker.getMatrix());
                    PointF center = currentSticker.getMappedCenterPoint();
                    centerX = center.x;
                    centerY = center.y;
                    downDistance = distanceFromCenter(x, y);
                    downAngle = angleFromCenter(x, y);
                    return true;
                }
                // A down on empty space clears the selection; returning false means this gesture
                // sends no further events here.
                currentSticker = findSticker(x, y);
                invalidate();
                if (currentSticker == null) {
                    return false;
                }
                mode = MODE_DRAG;
                downMatrix.set(currentSticker.getMatrix());
                if (stickerListener != null) {
                    stickerListener.onStickerTouchedDown(currentSticker);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_DRAG && moved) {
                    // Rebuilt from the snapshot plus the total offset from the down point.
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postTranslate(x - downX, y - downY);
                    constrain(currentSticker);
                    invalidate();
                } else if (mode == MODE_ICON && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_ICON && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                } else if (mode == MODE_DRAG && stickerListener != null) {
                    // Taps are only detected while a listener is set.
                    if (moved) {
                        stickerListener.onStickerDragFinished(currentSticker);
                    } else {
                        onTap(event);
                    }
                }
                mode = MODE_NONE;
                currentIcon = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // No callback is sent; the sticker stays where the last move left it.
                mode = MODE_NONE;
                currentIcon = null;
                return true;
        }
        return true;
    }

    /** A tap reports onStickerClicked; a second tap on the same sticker soon after is a double tap. */
    private void onTap(MotionEvent event) {
        stickerListener.onStickerClicked(currentSticker);
        // The gap is measured from the previous tap's up time to this tap's down time. Example: an
        // up at 1000 ms and a down at 1200 ms give 200 ms, a double tap if that is within the
        // timeout.
        if (lastTapSticker == currentSticker
                && downTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            // Cleared so that a third quick tap starts a new pair rather than counting as another
            // double tap.
            lastTapSticker = null;
            stickerListener.onStickerDoubleTapped(currentSticker);
        } else {
            lastTapSticker = currentSticker;
            lastTapTime = event.getEventTime();
        }
    }

    private float distanceFromCenter(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float angleFromCenter(float x, float y) {
        // Returns -180 to 180 degrees, growing clockwise because view y points down, which matches
        // postRotate. Crossing the seam still works: going from 170 to -170 gives -340, the same
        // turn as +20.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /** Moves the sticker back inside the view when constrained. */
    private void constrain(Sticker sticker) {
        if (!constrained) {
            return;
        }
        RectF bound = sticker.getMappedBound();
        PointF center = sticker.getMappedCenterPoint();
        sticker.getMatrix().postTranslate(shiftInside(bound.left, bound.right, center.x, getWidth()),
                shiftInside(bound.top, bound.bottom, center.y, getHeight()));
    }

    /** The shift along one axis that keeps [start, end] inside [0, size], or the centre if it does not fit. */
    private static float shiftInside(float start, float end, float center, int size) {
        // When the extent fits, it is pushed just inside. Example: size 1000, extent -50..300
        // gives a shift of +50.
        if (end - start <= size) {
            if (start < 0) {
                return -start;
            }
            return end > size ? size - end : 0;
        }
        // When the extent is too large, only the centre is kept inside. Example: centre 1200, size
        // 1000 gives a shift of -200.
        if (center < 0) {
            return -center;
        }
        return center > size ? size - center : 0;
    }

    // Called by the icon events.

    void removeCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        // Held in a local so the listener still receives it after the selection is cleared.
        Sticker sticker = currentSticker;
        stickers.remove(sticker);
        // Also dropped from the pending list, so a later onSizeChanged does not place a deleted
        // sticker.
        unplaced.remove(sticker);
        currentSticker = null;
        if (stickerListener != null) {
            stickerListener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        currentSticker.setFlippedHorizontally(!currentSticker.isFlippedHorizontally());
        if (stickerListener != null) {
            stickerListener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    /** Scales and rotates the selected sticker about its centre as seen at ACTION_DOWN on the icon. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // downDistance is 0 when the down landed exactly on the centre; returning here avoids
        // dividing by zero.
        if (currentSticker == null || downDistance == 0) {
            return;
        }
        // Ratio of the current distance to the distance at the down event. Example: 100 px at the
        // down and 150 px now gives 1.5.
        float scale = distanceFromCenter(event.getX(), event.getY()) / downDistance;
        float rotation = angleFromCenter(event.getX(), event.getY()) - downAngle;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        // Scale and rotation share the pivot, so the sticker's centre stays put while both change.
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.postRotate(rotation, centerX, centerY);
        // With constraining on, a grown sticker is pushed back inside the view after each step.
        constrain(currentSticker);
        invalidate();
    }

    void zoomFinished() {
        // Called on icon release, so it fires once per icon gesture rather than on each move.
        if (currentSticker != null && stickerListener != null) {
            stickerListener.onStickerZoomFinished(currentSticker);
        }
    }
}
