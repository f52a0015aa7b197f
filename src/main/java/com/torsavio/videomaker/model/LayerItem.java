/*
 * Pairs a bitmap, null at first, with a filter that starts as a base GPUImageFilter.
 */
package com.torsavio.videomaker.model;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LayerItem {

    public GPUImageFilter filter;
    public Bitmap bitmap;

    public LayerItem() {
        this.bitmap = null;
        this.filter = new GPUImageFilter();
    }
}
