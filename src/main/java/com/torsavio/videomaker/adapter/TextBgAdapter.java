package com.torsavio.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torsavio.videomaker.R;

/**
 * Text background grid: cell i shows a swatch of colors[i].
 */
public class TextBgAdapter extends BaseAdapter {
    private int[] colors;
    private Context context;

    public TextBgAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.designitem_color, parent, false);
        }
        view.findViewById(R.id.color_swatch).setBackgroundColor(colors[position]);
        return view;
    }
}
