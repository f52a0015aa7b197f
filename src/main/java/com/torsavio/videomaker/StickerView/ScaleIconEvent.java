package com.torsavio.videomaker.StickerView;

import android.view.MotionEvent;

/**
 * Scales and rotates the selected sticker about its centre while its icon is dragged: the
 * distance and angle from the centre to the finger follow the finger.
 */
public class ScaleIconEvent implements StickerIconEvent {

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        // Each move is computed from the matrix saved at ACTION_DOWN, so steps do not pile up.
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The release only reports onStickerZoomFinished; the matrix is left as the last move set
        // it.
        stickerView.zoomFinished();
    }
}
