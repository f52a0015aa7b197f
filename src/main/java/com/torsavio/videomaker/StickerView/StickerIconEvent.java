package com.torsavio.videomaker.StickerView;

import android.view.MotionEvent;

/** What a corner icon does with the selected sticker while the icon is touched. */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
