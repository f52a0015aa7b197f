/*
 * Lists theme thumbnails in a RecyclerView and tracks which one is picked. One SelectableItem per
 * folder path holds the checked state, while the picture for each position comes from
 * StoragePaths.themeThumbnails, so that array needs at least as many entries as there are paths. A
 * tap runs selectItem, which moves the check mark, stores the new position in the private "theme"
 * preferences and redraws the list, then calls the optional listener.
 */
package com.torsavio.videomaker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.model.SelectableItem;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {
    private Context context;
    private SharedPreferences.Editor editor;
    private ArrayList<SelectableItem> items;
    private SharedPreferences prefs;
    private OnThemeSelectedListener listener;

    public interface OnThemeSelectedListener {
        void onItemSelected(int position);
    }

    public class ThemeHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        ImageView selectedMark;

        public ThemeHolder(View view) {
            super(view);

            preview = (ImageView) view.findViewById(R.id.ivThumb);
            selectedMark = (ImageView) view.findViewById(R.id.selectedtheme_img);
        }
    }

    /**
     * One unchecked item per theme folder path, in the given order.
     */
    public ThemeAdapter(ArrayList<String> themeFolderPaths, Context context) {
        items = new ArrayList<>();
        for (String path : themeFolderPaths) {
            items.add(new SelectableItem(path));
        }
        prefs = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        this.context = context;
        // One editor is created here and reused by every selectItem call.
        editor = prefs.edit();
    }

    @Override
    public ThemeAdapter.ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ThemeAdapter.ThemeHolder holder, int position) {
        bindTheme(holder, position);
    }

    public ThemeHolder inflateHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.designthree_d_lst, parent, false));
    }

    public void setOnItemSelectedListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    public void bindTheme(ThemeHolder holder, final int position) {
        holder.preview.setImageResource(StoragePaths.themeThumbnails[position]);
        // The mark follows only in-memory state, so a new adapter starts with every item unchecked
        // whatever position is stored.
        if (items.get(position).isChecked()) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        // A tap checks the thumbnail, then tells the listener which position was picked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(position);
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    /**
     * With more than one item, the item at the stored position (0 if none is stored) is unchecked
     * and the new position saved; with a single item nothing is stored. For example, with 2 stored
     * and a tap on 5, item 2 is unchecked, 5 is saved and item 5 is checked. notifyDataSetChanged
     * rebinds every row so the old mark disappears. Any exception is printed and the remaining
     * steps are skipped.
     */
    public void selectItem(int position) {
        try {
            if (items.size() > 1) {
                items.get(prefs.getInt("position", 0)).setChecked(false);
                editor.putInt("position", position);
                // commit writes synchronously, so the stored position is current before the list
                // redraws.
                editor.commit();
            }
            items.get(position).setChecked(true);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
