package com.torsavio.videomaker.Until;

import android.os.Environment;

import com.torsavio.videomaker.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Shared paths, server settings, request keys and built-in resource lists.
 */
public class StoragePaths {

    /**
     * Root under which the app's main folder is created; not final so it can be pointed elsewhere.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Server address the endpoints are appended to; a setting, pointing at this machine by default.
     */
    public static String baseUrl = "http://localhost:8080/";
    public static final String updateEndpoint = "update";
    public static final String splashEndpoint = "splash";

    // Keys of the JSON answers
    public static final String keyMode = "mode";
    public static final String keyTitle = "title";
    public static final String keyDescription = "description";
    public static final String keyUpdateUrl = "update_url";
    public static final String keyUpdateText = "update_text";
    public static final String keySkipText = "skip_text";
    public static final String keyVersion = "version";
    public static final String keySplashLink = "splash_link";

    // Form parameters of the splash request
    public static final String paramDeviceId = "device_id";
    public static final String paramReferral = "referral";

    // Share targets
    public static final String whatsappPackage = "com.whatsapp";
    /**
     * These are Android package names, so they must match the installed apps exactly.
     */
    public static final String facebookPackage = "com.facebook.katana";
    public static final String instagramPackage = "com.instagram.android";

    /**
     * Built-in theme folder names; themeThumbnails holds one thumbnail per name, in the same order.
     */
    public static final String[] themeNames = {"love", "nature"};
    /**
     * Adding a built-in theme needs an entry in both arrays at the same index.
     */
    public static final int[] themeThumbnails = {R.drawable.thumb_love, R.drawable.thumb_nature};

    /**
     * One drawable per frame in assets/frames; frame 0 stands for "no frame".
     */
    public static final int[] frameResIds = {R.drawable.frame_0, R.drawable.frame_1, R.drawable.frame_2};

    /**
     * Filters for the filter strip, the unfiltered original first. New instances on every call.
     */
    public static List<GPUImageFilter> getFilters() {
        // The list order is the strip order, so filter index i is strip item i.
        List<GPUImageFilter> filters = new ArrayList<>();
        // A plain GPUImageFilter passes pixels through unchanged, which gives the unfiltered
        // original.
        filters.add(new GPUImageFilter());
        filters.add(new GPUImageSepiaToneFilter());
        filters.add(new GPUImageGrayscaleFilter());
        filters.add(new GPUImageColorInvertFilter());
        // A contrast of 1.0 leaves the image unchanged; 1.5 raises the contrast.
        filters.add(new GPUImageContrastFilter(1.5f));
        filters.add(new GPUImageVignetteFilter());
        return filters;
    }
}
