/*
 * Bundles a local URL string, a real URL string and an Android Bitmap in one plain bean. The three
 * are set independently, and nothing keeps them in step.
 */
package com.ixvenor.hengmilk.modle.entity;

import android.graphics.Bitmap;

public class ProbationAdapterInfo {
    private String localUrl;
    private String realUrl;
    private Bitmap bitmap;

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
