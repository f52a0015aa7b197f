/*
 * Binds a list of LayerItem entries, each pairing a preview bitmap with the filter it shows, to a
 * RecyclerView strip. onCreateViewHolder inflates an item layout and FilterHolder looks up its
 * preview once, then onBindViewHolder fills it and sets the click. The list is held by reference,
 * so changes the caller makes show up only after the caller notifies the adapter.
 */
package com.torsavio.videomaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavio.videomaker.R;
import com.torsavio.videomaker.model.LayerItem;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Filter strip: one preview bitmap per item; a tap hands that item's filter to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    /**
     * Only receives the tapped item's filter; applying it is up to the implementer.
     */
    public interface FilterSelectListener {
        void onFilterSelected(GPUImageFilter filter);
    }

    private ArrayList<LayerItem> items;
    private FilterSelectListener listener;

    public FilterAdapter(ArrayList<LayerItem> items, FilterSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.designitem_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        // Final so that the click listener below captures this item; a recycled holder gets a new
        // listener on every bind, so a tap reports the item it was last bound to.
        final LayerItem item = items.get(position);
        holder.preview.setImageBitmap(item.bitmap);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFilterSelected(item.filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        ImageView preview;

        public FilterHolder(View view) {
            super(view);
            preview = (ImageView) view.findViewById(R.id.filter_preview);
        }
    }
}
