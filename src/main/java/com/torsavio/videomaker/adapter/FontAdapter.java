/*
 * Backs a grid of font samples. getView reuses the cell passed in, or inflates one if none is
 * given, then sets the sample text's typeface from the asset path at that position. getItem
 * returns the path string itself, and the item id is the position.
 */
package com.torsavio.videomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsavio.videomaker.R;

/**
 * Font grid: cell i shows a sample text in the typeface of fontAssetPaths[i].
 */
public class FontAdapter extends BaseAdapter {
    private String[] fontAssetPaths;
    private Context context;

    public FontAdapter(String[] fontAssetPaths, Context context) {
        this.fontAssetPaths = fontAssetPaths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fontAssetPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return fontAssetPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.designitem_font, parent, false);
        }
        TextView sample = (TextView) view.findViewById(R.id.font_sample);
        // A new Typeface is read from assets on every call, recycled cells included.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontAssetPaths[position]));
        return view;
    }
}
