package com.torsavio.videomaker.adapter;

import android.content.Context;

/**
 * Text background grid: cell i shows a swatch of colors[i], the same cells as the text colour grid.
 */
public class TextBgAdapter extends TextColorAdapter {

    /**
     * The cells are the same as in the colour grid; the colours come from the caller.
     */
    public TextBgAdapter(int[] colors, Context context) {
        super(colors, context);
    }
}
