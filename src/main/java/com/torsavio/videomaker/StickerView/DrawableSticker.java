package com.torsavio.videomaker.StickerView;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable (in the app a BitmapDrawable) at its intrinsic size, moved by the
 * sticker's matrix.
 */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (isFlippedHorizontally()) {
            // Mirrors about the sticker's own vertical centre line, so it flips in place; width
            // 200 flips about x = 100.
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        // Bounds are in the sticker's own coordinates; the matrix on the canvas places them.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        // Pairs with save, so this matrix and flip do not reach later stickers.
        canvas.restore();
    }
}
