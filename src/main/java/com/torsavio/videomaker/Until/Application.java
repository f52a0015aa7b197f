package com.torsavio.videomaker.Until;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * The app's Application: holds the shared instance, the Volley queue and the picked images.
 */
public class Application extends android.app.Application {

    /**
     * Set in onCreate, so it is null until the platform has created the Application.
     */
    private static Application instance;

    /**
     * The processed picked images; index i is the i-th picked image.
     */
    public static ArrayList<Bitmap> imageBitmaps = new ArrayList<>();

    /**
     * Set when themes were installed, so the single-image editor restarts its slideshow.
     */
    public static boolean needsRefresh;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance already returns this object to anything the following
        // call reaches.
        instance = this;
        // Without the interstitial object every showInterstitialAd call returns before navigating.
        AdUtils.initInterstitialAd(this);
    }

    /**
     * The lock only guards this read; the field is written once, in onCreate.
     */
    public static synchronized Application getInstance() {
        return instance;
    }

    /**
     * Created on first use.
     */
    private RequestQueue getRequestQueue() {
        // Built from the Application context, so the queue is not tied to the lifetime of any
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag is set before the request is queued, so RequestQueue.cancelAll(tag) can later
        // cancel it along with others that share the tag.
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
