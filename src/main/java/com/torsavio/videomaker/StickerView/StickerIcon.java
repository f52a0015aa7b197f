package com.torsavio.videomaker.StickerView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A round handle drawn on one corner of the selected sticker. Corner: 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom. StickerView sets its centre and radius.
 */
public class StickerIcon {

    private final Drawable drawable;
    private final int corner;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerIconEvent iconEvent;
    /**
     * Written by StickerView before each draw and hit test.
     */
    float x;
    float y;
    float radius;

    public StickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
        // The icons are white, so they sit on a dark disc to show on light images.
        backgroundPaint.setColor(0x99000000);
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public int getCorner() {
        return corner;
    }

    boolean contains(float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        // Compares squared distances, avoiding a square root; a touch on the rim counts.
        return dx * dx + dy * dy <= radius * radius;
    }

    void draw(Canvas canvas) {
        canvas.drawCircle(x, y, radius, backgroundPaint);
        // Without a drawable only the disc shows, and it still takes touches.
        if (drawable != null) {
            // The disc's bounding square, truncated to whole pixels.
            drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
            drawable.draw(canvas);
        }
    }
}
