package com.ixvenor.hengmilk.common.constant;

import android.os.Environment;

/**
 *
 * 静态常量类
 *
 */
public class Constant {

	/**
	 * toast 显示时间 1s
	 */
	public static final int TOAST_DURATION = 1 * 1000;
	/** SD卡根目录 */
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();

	// is go to camera
	public static boolean isGOToCamera = false;

	/** 照片在SD卡中存储位置 */
	public static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp file

	/** data pic */
	public static String SD_DATA_PIC = SD_CARD + "/hengmilk/data/pic/";

	public static String SD_CARD_IM = SD_CARD + "/hengmilk/";
	/** 更新缓存文件位置 */
	public static String SD_DOWNLOAD = SD_CARD + "/hengmilk/download/";

	public static String TOKEN_KEY = "Token";

	public static final boolean JPUSH_LOG = false;
}
