/*
 * Shows stickers in a RecyclerView, one item per entry of the given path array. Each bind gets the
 * bitmap for that position's path from AdUtils.loadAssetBitmap on the calling thread and puts it
 * into the item's ImageView.
 */
package com.torsavio.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdUtils;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    private Context context;
    /**
     * Kept as passed, not copied; its length is the item count, so it must not be null.
     */
    private String[] assetPaths;

    public StickerAdapter(String[] itemList, Context context) {
        assetPaths = itemList;
        this.context = context;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        bindSticker(holder, position);
    }

    public StickerHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.designitem_stickers, parent, false));
    }

    public void bindSticker(StickerHolder holder, int position) {
        // Each bind loads the bitmap again, including when a recycled holder returns to an earlier
        // position.
        holder.thumbnail.setImageBitmap(AdUtils.loadAssetBitmap(context, assetPaths[position]));
    }

    @Override
    public int getItemCount() {
        return assetPaths.length;
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public StickerHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.item_sticker);
        }
    }
}
