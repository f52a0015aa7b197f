package com.torsavio.videomaker.StickerView;

import android.view.MotionEvent;

/** Removes the selected sticker when its icon is released. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Nothing happens when no sticker is selected.
        stickerView.removeCurrentSticker();
    }
}
