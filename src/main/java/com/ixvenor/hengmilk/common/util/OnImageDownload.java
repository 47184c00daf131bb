package com.ixvenor.hengmilk.common.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步下载图片
 * 
 */
public interface OnImageDownload {
	/**
	 * 当异步下载结束以后执行此回调
	 * @param bp
	 * @param mac
	 * @param iv
	 */
	public void onDownloadSucc(Bitmap bp, String mac, ImageView iv);
}
