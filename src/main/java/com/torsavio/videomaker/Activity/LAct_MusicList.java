/*
 * Reads the device's audio library once, at start, into two lists kept at matching indices: titles
 * for display and file paths for copying. A tap copies the chosen path's file over a fixed target
 * name in the temp folder. On success the screen closes; an IOException leaves it open and shows a
 * toast.
 */
package com.torsavio.videomaker.Activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.torsavio.videomaker.R;
import com.torsavio.videomaker.Until.AdBannerHelper;
import com.torsavio.videomaker.Until.StoragePaths;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import io.fabric.sdk.android.Fabric;

/**
 * Lists the device's audio files by title. A tap copies the file to Video_music.mp3 in the temp
 * folder, where LAct_EditSingleImage's prepareMusic and export look for it, and closes the screen.
 */
public class LAct_MusicList extends AppCompatActivity {

    private ListView musicList;
    /**
     * loadMusic appends to titles and paths together, so one index names the same track in both
     * lists. The adapter shows titles and the click handler reads paths.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.lactmusic_list);
        AdBannerHelper.INSTANCE.showBanner(this, (ViewGroup) findViewById(android.R.id.content));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        musicList = (ListView) findViewById(R.id.lv_music);
        // This has to run before the adapter is built, because the ArrayAdapter is given the
        // titles list as already filled here.
        loadMusic();
        musicList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list shows titles in the same order as paths, so the clicked position
                // selects the matching file path.
                useMusic(paths.get(position));
            }
        });
    }

    /**
     * Fills titles and paths from MediaStore; a null cursor leaves the list empty.
     */
    private void loadMusic() {
        // DATA holds the file-system path that useMusic copies from; TITLE is only the display
        // text.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, rather
        // than returning -1.
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            // A row without a path is skipped before anything is added to either list, which keeps
            // the two lists the same length.
            if (path == null) {
                continue;
            }
            String title = cursor.getString(titleColumn);
            // A row with a null title and the path /music/song.mp3 is listed as song.mp3.
            titles.add(title != null ? title : new File(path).getName());
            paths.add(path);
        }
        cursor.close();
    }

    private void useMusic(String path) {
        File tempFolder = new File(StoragePaths.rootPath + "/" + getString(R.string.mainFolder)
                + "/" + getString(R.string.temp_folder));
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        try {
            // The target name is fixed, so each pick replaces the previously copied song.
            FileUtils.copyFile(new File(path), new File(tempFolder, "Video_music.mp3"));
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not use this song", Toast.LENGTH_SHORT).show();
        }
    }
}
