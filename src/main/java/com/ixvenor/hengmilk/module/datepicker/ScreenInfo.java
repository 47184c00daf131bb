/*
 * Wraps an activity so callers can read its display height in pixels from the current display
 * metrics.
 */
package com.ixvenor.hengmilk.module.datepicker;

import android.app.Activity;

/**
 * Screen size of an activity.
 */
public class ScreenInfo {

    private Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    public int getHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
