package com.torsavio.videomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.model.SelectableItem;

import java.util.ArrayList;

/**
 * Frame strip: item i shows the asset frameAssets[i] and is outlined while checked. Taps are
 * handled by the caller (setSelectedPosition marks the pick).
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
    private String[] frameAssets;
    /**
     * The count comes from items; frameAssets may be shorter or null, and the extra cells then
     * stay blank.
     */
    private ArrayList<SelectableItem> items;
    private Context context;

    public FrameAdapter(String[] frameAssets, ArrayList<SelectableItem> items, Context context) {
        this.frameAssets = frameAssets;
        this.items = items;
        this.context = context;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.designitem_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        // Decoded on every bind; a missing asset list or asset leaves the cell empty.
        if (frameAssets != null && position < frameAssets.length) {
            holder.preview.setImageBitmap(AdUtils.loadAssetBitmap(context, frameAssets[position]));
        } else {
            holder.preview.setImageBitmap(null);
        }
        // Both branches set a colour, so a recycled cell never keeps the highlight from its
        // earlier position.
        holder.itemView.setBackgroundColor(items.get(position).isChecked() ? Color.parseColor("#FF4081") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        // The count follows items, not frameAssets.
        return items.size();
    }

    /**
     * Checks only the item at position and redraws the strip.
     */
    public void setSelectedPosition(int position) {
        // A position outside the list unchecks every item, e.g. -1 clears the selection.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == position);
        }
        // The previously checked position is not tracked, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public class FrameHolder extends RecyclerView.ViewHolder {
        ImageView preview;

        public FrameHolder(View view) {
            super(view);
            preview = (ImageView) view.findViewById(R.id.frame_preview);
        }
    }
}
