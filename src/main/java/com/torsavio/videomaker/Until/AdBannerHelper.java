package com.torsavio.videomaker.Until;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

/**
 * Adds a banner holder to a screen and starts loading a banner into it.
 */
public class AdBannerHelper {

    /**
     * The helper keeps no state of its own, so one shared instance serves every screen.
     */
    public static final AdBannerHelper INSTANCE = new AdBannerHelper();

    /**
     * Does nothing for an AdapterView, which cannot take child views. Otherwise a holder is
     * appended to the group; AdUtils hides it when no banner arrives.
     */
    public void showBanner(Activity activity, ViewGroup group) {
        if (group instanceof AdapterView) {
            return;
        }
        RelativeLayout holder = new RelativeLayout(activity);
        // The holder spans the full width of the group, takes only the height of its content, and
        // is added after the existing children.
        group.addView(holder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        AdUtils.loadBannerAd(activity, holder);
    }
}
