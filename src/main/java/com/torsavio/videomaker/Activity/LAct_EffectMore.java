/*
 * Shows a grid of the built-in themes, each cell built in code from a thumbnail and a label. Both
 * come from the StoragePaths arrays at the same index. A tap runs installTheme for that name,
 * which lists the theme's asset folder and copies each file to storage one at a time. Any
 * IOException, including an empty asset folder, keeps the screen open and shows a short toast.
 */
package com.torsavio.videomaker.Activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.Application;
import com.torsavio.videomaker.Until.StoragePaths;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import io.fabric.sdk.android.Fabric;

/**
 * Lists the built-in themes (StoragePaths.themeNames / themeThumbnails). A tap copies the theme's
 * frames from assets/themes/<name>/ into <root>/<mainFolder>/<theme_folder>/<name>/<name>/, sets
 * Application.needsRefresh so the editor restarts its slideshow, and closes the screen.
 */
public class LAct_EffectMore extends AppCompatActivity {

    private GridView themeGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lacteffect_more);
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        themeGrid = (GridView) findViewById(R.id.grid_themes);
        // The adapter reads StoragePaths directly, and its position is also its id, so a grid
        // position can index themeNames without any mapping.
        themeGrid.setAdapter(new ThemeListAdapter());
        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Cells are neither filtered nor reordered, so the clicked position is the
                    // same index the adapter used for this cell's label.
                    installTheme(StoragePaths.themeNames[position]);
                    // This runs only after installTheme returns without throwing, so a failed copy
                    // never raises the refresh flag or closes the screen.
                    Application.needsRefresh = true;
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(LAct_EffectMore.this, "Could not add this theme", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies every file of assets/themes/<name>/ into the folder the editor reads frames from.
     * Existing files of the same name are overwritten.
     */
    private void installTheme(String name) throws IOException {
        // Asset paths are relative to the assets root and use '/', so a theme named Retro is read
        // from assets/themes/Retro.
        String assetFolder = "themes/" + name;
        // An empty result is turned into an IOException below, so the tap handler shows its toast
        // instead of finishing with nothing copied.
        String[] files = getAssets().list(assetFolder);
        if (files == null || files.length == 0) {
            throw new IOException("no frames in assets/" + assetFolder);
        }
        // For a theme named Retro this is rootPath/<mainFolder>/<theme_folder>/Retro/Retro, with
        // the name used twice.
        File frameFolder = new File(StoragePaths.rootPath + "/" + getString(R.string.mainFolder)
                + "/" + getString(R.string.theme_folder) + "/" + name + "/" + name);
        if (!frameFolder.exists()) {
            // mkdirs also creates any missing parent folders along the path.
            frameFolder.mkdirs();
        }
        // An exception while copying any one file stops the loop and propagates to the tap
        // handler. Files copied before it stay in the frame folder.
        for (String file : files) {
            // copyInputStreamToFile closes the asset stream.
            FileUtils.copyInputStreamToFile(getAssets().open(assetFolder + "/" + file), new File(frameFolder, file));
        }
    }

    /**
     * Builds each cell in code rather than inflating a layout, and rebinds a recycled cell through
     * the holder kept in its tag.
     */
    class ThemeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return StoragePaths.themeNames.length;
        }

        @Override
        public Object getItem(int i) {
            return StoragePaths.themeNames[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ThemeHolder holder;
            if (view == null) {
                // Thumbnail over the theme name, half the screen width square.
                int size = getResources().getDisplayMetrics().widthPixels / 2;
                LinearLayout item = new LinearLayout(LAct_EffectMore.this);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                // Padding is a twentieth of size on each side; a 1080 px wide screen gives size
                // 540 and 27 px of padding.
                item.setPadding(size / 20, size / 20, size / 20, size / 20);
                holder = new ThemeHolder();
                holder.thumbnail = new ImageView(LAct_EffectMore.this);
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The thumbnail is 90% of size tall, for example 486 px of 540, and the label sits
                // below it.
                item.addView(holder.thumbnail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size * 9 / 10));
                holder.name = new TextView(LAct_EffectMore.this);
                holder.name.setGravity(Gravity.CENTER);
                item.addView(holder.name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                item.setTag(holder);
                view = item;
            } else {
                // A recycled view can only have been built by the branch above, so its tag is
                // always a ThemeHolder.
                holder = (ThemeHolder) view.getTag();
            }
            // getCount takes its length from themeNames, so themeThumbnails must have at least as
            // many entries, in the same order.
            holder.thumbnail.setImageResource(StoragePaths.themeThumbnails[position]);
            holder.name.setText(StoragePaths.themeNames[position]);
            return view;
        }

        /**
         * Keeps the cell's two child views so rebinding a recycled cell needs no lookups.
         */
        class ThemeHolder {
            ImageView thumbnail;
            TextView name;
        }
    }
}
