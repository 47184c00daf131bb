/*
 * Runs as an AsyncTask whose Bitmap result goes into the ImageView given to the constructor, on
 * the UI thread. After that, message 1 is sent to mHandler when it is not null.
 */
package com.ixvenor.hengmilk.common.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

public class AsyncDownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
	private ImageView  imgView = null;
	private Handler mHandler = null;
	public AsyncDownloadImageTask(ImageView image) {
		imgView = image;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return null;
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		if(imgView != null) {
			imgView.setImageBitmap(result);
		}
		if(mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}
		super.onPostExecute(result);
	}

}
