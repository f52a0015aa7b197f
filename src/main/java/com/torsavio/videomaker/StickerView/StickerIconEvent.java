package com.torsavio.videomaker.StickerView;

import android.view.MotionEvent;

/** What a corner icon does with the selected sticker while the icon is touched. */
public interface StickerIconEvent {

    /** Only the scale icon acts while the finger moves. */
    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    /**
     * Called on the ACTION_UP ending a touch that began on this icon; a cancelled touch does not
     * call it.
     */
    void onActionUp(StickerView stickerView, MotionEvent event);
}
