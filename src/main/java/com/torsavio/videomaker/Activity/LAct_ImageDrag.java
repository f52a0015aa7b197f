package com.torsavio.videomaker.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.Until.Application;
import com.torsavio.videomaker.model.Option;

import java.util.ArrayList;

import io.fabric.sdk.android.Fabric;

/**
 * Arrange screen: shows Application.imageBitmaps in order in a grid. A long press starts a drag
 * that reorders the list; the temp_<i>.jpg files are re-saved so they keep the list's order. A tap
 * opens LAct_PhotoEditing for that index.
 */
public class LAct_ImageDrag extends AppCompatActivity {

    /**
     * Set by LAct_PhotoEditing on Done; onResume refreshes that item and clears the flag.
     */
    public static int editedImageIndex;
    /**
     * Read together with editedImageIndex; the index is only used while this flag is true.
     */
    public static boolean isImageEdited;

    /**
     * Used both as the grid's span count and to size the cells, so changing it keeps the cells
     * square.
     */
    private static final int COLUMNS = 3;

    private RecyclerView imageRecycler;
    private ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactimage_drag);
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        imageRecycler = (RecyclerView) findViewById(R.id.recycler_drag);
        imageRecycler.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        imageAdapter = new ImageAdapter();
        imageRecycler.setAdapter(imageAdapter);

        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Either position can be NO_POSITION (-1) while a layout is pending; moveImage's
                // bounds check ignores such moves.
                moveImage(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // swiping is disabled (no swipe directions)
            }
        }).attachToRecyclerView(imageRecycler);
    }

    /**
     * Moves the image at from to position to, shifting the ones between, and re-saves every temp
     * file whose index now holds a different image.
     */
    void moveImage(int from, int to) {
        ArrayList<Bitmap> images = Application.imageBitmaps;
        if (from == to || from < 0 || to < 0 || from >= images.size() || to >= images.size()) {
            return;
        }
        // Remove then insert shifts the images between. Example: [A,B,C,D,E] with from 1, to 4
        // gives [A,C,D,E,B].
        images.add(to, images.remove(from));
        // Called after the list change, so the adapter's count and items already match the list.
        imageAdapter.notifyItemMoved(from, to);
        // Only indices from min to max changed; in the example above temp_1 to temp_4 are re-saved
        // and temp_0 is left alone.
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            AdUtils.saveTempImage(images.get(i), i, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isImageEdited) {
            // Rebinds that one cell from Application.imageBitmaps. The flag is cleared so later
            // resumes do not rebind it again.
            imageAdapter.notifyItemChanged(editedImageIndex);
            isImageEdited = false;
        }
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Square cells: a third of the screen width each.
            int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
            int padding = size / 25;
            ImageView imageView = new ImageView(LAct_ImageDrag.this);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ImageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            holder.image.setImageBitmap(Application.imageBitmaps.get(position));
        }

        @Override
        public int getItemCount() {
            return Application.imageBitmaps.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            ImageView image;

            ImageHolder(View view) {
                super(view);
                image = (ImageView) view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time, so it is correct after drags.
                        int position = getBindingAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Option option = new Option();
                        // The level carries the image's index to the editor.
                        option.setLevel(position);
                        AdUtils.showInterstitialAd(LAct_ImageDrag.this, LAct_PhotoEditing.class, true, option, false);
                    }
                });
            }
        }
    }
}
