/*
 * Binds the activity's views for ButterKnife. The constructor looks up each id in source, checks
 * the view against the declared class, and assigns it to the matching package-visible field of the
 * activity. findRequiredViewAsType throws if an id is missing or the view has the wrong type,
 * naming the field from its description string. unbind only drops the reference to the activity
 * and leaves the assigned fields as they are.
 */
package com.torsavio.videomaker.Activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torsavio.videomaker.R;

public class LAct_PhotoEditing_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; set once in the constructor.
     */
    private LAct_PhotoEditing target;

    public LAct_PhotoEditing_ViewBinding(LAct_PhotoEditing target, View source) {
        this.target = target;

        // Covers all 16 @BindView fields of the activity. stickerView has no entry here and is
        // looked up separately in onCreate.
        target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layoutMain, "field 'layoutMain'", LinearLayout.class);
        target.layoutCrop = Utils.findRequiredViewAsType(source, R.id.layoutCrop, "field 'layoutCrop'", LinearLayout.class);
        target.layoutFilter = Utils.findRequiredViewAsType(source, R.id.layoutFilter, "field 'layoutFilter'", LinearLayout.class);
        target.layoutText = Utils.findRequiredViewAsType(source, R.id.layoutText, "field 'layoutText'", LinearLayout.class);
        target.layoutSticker = Utils.findRequiredViewAsType(source, R.id.layoutSticker, "field 'layoutSticker'", LinearLayout.class);
        target.layoutAdjustment = Utils.findRequiredViewAsType(source, R.id.layoutAdjustment, "field 'layoutAdjustment'", LinearLayout.class);
        target.imgDone = Utils.findRequiredViewAsType(source, R.id.imgDone, "field 'imgDone'", AppCompatImageView.class);
        target.imgSelectedImg = Utils.findRequiredViewAsType(source, R.id.imgSelectedImg, "field 'imgSelectedImg'", AppCompatImageView.class);
        target.rootAdjustment = Utils.findRequiredViewAsType(source, R.id.rootAdjustment, "field 'rootAdjustment'", LinearLayout.class);
        target.seekBrightness = Utils.findRequiredViewAsType(source, R.id.seekBrightness, "field 'seekBrightness'", AppCompatSeekBar.class);
        target.seekContrast = Utils.findRequiredViewAsType(source, R.id.seekContrast, "field 'seekContrast'", AppCompatSeekBar.class);
        target.seekSaturation = Utils.findRequiredViewAsType(source, R.id.seekSaturation, "field 'seekSaturation'", AppCompatSeekBar.class);
        target.recycle_filters = Utils.findRequiredViewAsType(source, R.id.recycle_filters, "field 'recycle_filters'", RecyclerView.class);
        target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", AppCompatImageView.class);
        target.recycle_strickers = Utils.findRequiredViewAsType(source, R.id.recycle_strickers, "field 'recycle_strickers'", RecyclerView.class);
        target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layoutRoot, "field 'layoutRoot'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Views already assigned to the activity's fields stay assigned; calling unbind a second
        // time just sets null again.
        target = null;
    }
}
