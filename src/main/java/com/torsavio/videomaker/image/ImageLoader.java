/*
 * Decodes image files into bitmaps and plays a list of image files as a frame-by-frame slideshow
 * in an ImageView. getInstance lazily creates one shared ImageLoader, whose flag is read once from
 * a string resource and passed to decodeBitmap on each loadBitmap call. A SlideShow decodes the
 * first frame in its constructor. Then start posts a SlideTick to a Handler on the constructing
 * thread's Looper, and the tick reposts itself every intervalMs, decoding the next path into one
 * reused bitmap until stop is called or the view is gone.
 */
package com.torsavio.videomaker.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.torsavio.videomaker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

public class ImageLoader {

    /**
     * Holds "true" or "false", the text of the parsed resource boolean, so it is never null when
     * loadBitmap passes it on.
     */
    public String assetEncrypted;

    public static ImageLoader instance = null;

    /**
     * running says whether ticks should keep going, and scheduled says whether a tick is already
     * queued, so start never queues a second loop.
     */
    public class SlideShow {
        public Handler handler;
        public BitmapFactory.Options decodeOptions;
        public int index;
        public int intervalMs;
        public List<String> paths;
        public Bitmap reusableBitmap = null;
        public boolean running;
        public boolean scheduled;
        public SoftReference<ImageView> viewRef;

        public SlideShow(ImageView imageView, List<String> paths, int fps) {
            this.handler = new Handler();
            this.paths = paths;
            this.index = -1;
            this.viewRef = new SoftReference<>(imageView);
            this.running = false;
            this.scheduled = false;
            // Delay between frames in whole milliseconds: fps 25 gives 40 ms, fps 30 gives 33; fps
            // 0 throws ArithmeticException here.
            this.intervalMs = 1000 / fps;
            // decodeOptions is still null here, so the first frame decodes with default options;
            // paths must hold at least one entry.
            Bitmap firstFrame = ImageLoader.this.loadBitmap(paths.get(0), this.decodeOptions);
            if (firstFrame != null) {
                imageView.setImageBitmap(firstFrame);
                // Reads back the bitmap the view now shows so the reused buffer gets its size and
                // config.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap != null) {
                    // Reuse one bitmap buffer for all following frames
                    this.reusableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    this.decodeOptions = new BitmapFactory.Options();
                    this.decodeOptions.inBitmap = this.reusableBitmap;
                    // Reuse through inBitmap needs a mutable target, and sample size 1 keeps
                    // frames at full size so they fit the buffer.
                    this.decodeOptions.inMutable = true;
                    this.decodeOptions.inSampleSize = 1;
                }
            }
        }

        /**
         * Does nothing unless the first frame produced a buffer; a call while a tick is still
         * queued only sets running again.
         */
        public synchronized void start() {
            if (this.reusableBitmap != null) {
                this.running = true;
                if (!this.scheduled) {
                    this.scheduled = true;
                    this.handler.post(new SlideTick());
                }
            }
        }

        public synchronized void stop() {
            // Only clears the flag; the queued tick sees it on its next run and stops reposting.
            this.running = false;
        }

        class SlideTick implements Runnable {
            SlideTick() {
            }

            @Override
            public void run() {
                Bitmap bitmap;
                // The view is held by a SoftReference and may already be cleared.
                ImageView imageView = SlideShow.this.viewRef.get();
                if (!SlideShow.this.running || imageView == null) {
                    // Clearing scheduled lets a later start post a fresh tick.
                    SlideShow.this.scheduled = false;
                    return;
                }
                // The next tick is posted before decoding, so frame spacing does not grow with
                // decode time, and a hidden view keeps the loop alive without advancing.
                SlideShow.this.handler.postDelayed(this, SlideShow.this.intervalMs);
                if (imageView.isShown()) {
                    // With three paths the index goes 0, 1, 2, 0; from the initial -1 the first
                    // tick shows path 0, which the constructor already displayed.
                    SlideShow.this.index = SlideShow.this.index + 1;
                    if (SlideShow.this.index >= SlideShow.this.paths.size()) {
                        SlideShow.this.index = 0;
                    }
                    String path = SlideShow.this.paths.get(SlideShow.this.index);
                    if (SlideShow.this.reusableBitmap != null) {
                        try {
                            bitmap = ImageLoader.this.loadBitmap(path, SlideShow.this.decodeOptions);
                        } catch (Exception e) {
                            bitmap = null;
                        }
                        if (bitmap != null) {
                            // With inBitmap set, the returned bitmap is the shared buffer, so each
                            // frame overwrites the previous one in place.
                            imageView.setImageBitmap(bitmap);
                            return;
                        }
                        // When decoding into the shared buffer fails, the frame is retried without
                        // it and the buffer released so later ticks take the path below.
                        SlideShow.this.decodeOptions.inBitmap = null;
                        imageView.setImageBitmap(ImageLoader.this.loadBitmap(path, SlideShow.this.decodeOptions));
                        SlideShow.this.reusableBitmap.recycle();
                        SlideShow.this.reusableBitmap = null;
                        return;
                    }
                    // Without a buffer, each frame decodes into a new bitmap.
                    imageView.setImageBitmap(ImageLoader.this.loadBitmap(path, SlideShow.this.decodeOptions));
                }
            }
        }
    }

    /**
     * Only the first call's context is read; later calls return the same instance whatever context
     * they pass.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public ImageLoader(Context context) {
        this.assetEncrypted = String.valueOf(Boolean.valueOf(context.getString(R.string.asset_encrypted)));
    }

    /**
     * Returns null instead of throwing on any failure from decodeBitmap.
     */
    public Bitmap loadBitmap(String path, BitmapFactory.Options options) {
        try {
            return decodeBitmap(path, options, this.assetEncrypted);
        } catch (Exception e) {
            new StringBuilder().append("Load bitmap ERROR with file: ").append(path);
            return null;
        }
    }

    public SlideShow createSlideShow(ImageView imageView, List<String> paths, int fps) {
        return new SlideShow(imageView, paths, fps);
    }

    /**
     * With a null flag the file is streamed straight to BitmapFactory and options are ignored; a
     * missing file then throws. Otherwise the whole file is read into memory and decoded with
     * options, and a missing file is caught by the try-with-resources catch, leaving bytes null.
     */
    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options, String encrypted) throws FileNotFoundException {
        byte[] bytes;
        if (encrypted == null) {
            return BitmapFactory.decodeStream(new FileInputStream(new File(path)));
        }
        try (FileInputStream fileInputStream = new FileInputStream(new File(path))) {
            // The minimum of 1 keeps the buffer non-empty, because read on a zero-length array
            // returns 0 and the loop would never reach -1.
            byte[] buffer = new byte[Math.max(fileInputStream.available(), 1)];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        try {
            // If reading failed, bytes is null and the resulting exception is caught here, so null
            // is returned; data BitmapFactory cannot decode also yields null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
