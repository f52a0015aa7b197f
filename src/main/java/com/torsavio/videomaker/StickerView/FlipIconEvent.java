package com.torsavio.videomaker.StickerView;

import android.view.MotionEvent;

/** Mirrors the selected sticker left to right when its icon is released. */
public class FlipIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Toggles the flag, so a second release restores the original side.
        stickerView.flipCurrentSticker();
    }
}
