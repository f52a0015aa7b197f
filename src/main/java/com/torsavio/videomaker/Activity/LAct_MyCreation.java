package com.torsavio.videomaker.Activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.AdUtils;
import com.torsavio.videomaker.model.Option;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the saved videos: the ".mp4" files in the my_creation folder that the slideshow export
 * writes to, newest first. A tap opens the share screen for that file.
 */
public class LAct_MyCreation extends AppCompatActivity {

    private GridView creationGrid;
    /**
     * Reused across loads; loadVideos clears it first.
     */
    private ArrayList<File> videoFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactmy_creation);
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        creationGrid = (GridView) findViewById(R.id.grid_creation);
        // Loaded once here; videos exported while this screen is open appear only when it is
        // created again.
        loadVideos();
        creationGrid.setAdapter(new CreationAdapter());
        creationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // enabled false tells the share screen it was opened from here, so its back
                // returns to this list. This screen finishes, the share screen starts a new one.
                Option option = new Option();
                // The absolute path is passed in the name field.
                option.setName(videoFiles.get(position).getAbsolutePath());
                option.setEnabled(false);
                AdUtils.showInterstitialAd(LAct_MyCreation.this, LAct_SaveNShare.class, true, option, true);
            }
        });
    }

    /**
     * Same folder as the export in LAct_EditSingleImage. A missing or empty folder leaves the list
     * empty. Sorted by modification time, newest first; equal times fall back to the name, which
     * holds the export date.
     */
    private void loadVideos() {
        videoFiles.clear();
        // Resolves to <external storage>/<mainFolder>/<my_creation>.
        File folder = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.mainFolder) + "/" + getString(R.string.my_creation));
        // listFiles returns null when the folder is missing, is not a directory, or cannot be
        // read.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are skipped, and the suffix test is case sensitive, so ".MP4" files are
            // not listed.
            if (file.isFile() && file.getName().endsWith(".mp4")) {
                videoFiles.add(file);
            }
        }
        Collections.sort(videoFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b comes before a to get descending order; Long.compare avoids the overflow that
                // subtracting the times could cause.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                // The names are also compared in descending order, so on a tie the later export
                // date comes first.
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
    }

    class CreationAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(LAct_MyCreation.this);

        @Override
        public int getCount() {
            return videoFiles.size();
        }

        @Override
        public Object getItem(int i) {
            return videoFiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CreationHolder holder;
            if (view == null) {
                // Inflated against the parent for its layout params but not attached; the GridView
                // adds the view itself.
                view = inflater.inflate(R.layout.designmy_creation_item, viewGroup, false);
                holder = new CreationHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.img_creation_thumb);
                holder.nameText = (TextView) view.findViewById(R.id.txt_creation_name);
                view.setTag(holder);
            } else {
                holder = (CreationHolder) view.getTag();
            }
            File file = videoFiles.get(position);
            holder.nameText.setText(file.getName());
            // Glide decodes a frame of the video file as its thumbnail.
            Glide.with(LAct_MyCreation.this).load(file).into(holder.thumbnail);
            return view;
        }

        class CreationHolder {
            ImageView thumbnail;
            TextView nameText;
        }
    }
}
