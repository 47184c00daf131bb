/*
 * Decodes camera frames on the decode thread's looper. Hints for barcode formats and character set
 * are set once, in the constructor. Each R.id.decode message carries the frame bytes in obj, with
 * width and height in arg1 and arg2. The outcome goes back to the activity handler as
 * decode_succeeded with the Result, or as decode_failed.
 */
package com.ixvenor.hengmilk.module.sweep.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixvenor.hengmilk.R;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 在解码线程中解析预览帧，结果发回 CaptureActivityHandler
 */
final class DecodeHandler extends Handler {
	private final Handler activityHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler activityHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(looper);
		this.activityHandler = activityHandler;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// A null argument leaves its hint out, so the reader uses its own default for that
		// setting.
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
	}

	private void decode(byte[] data, int width, int height) {
		// The crop covers the whole frame, from (0, 0) at full width and height, without
		// mirroring; only the luminance plane at the front of the NV21 bytes is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Message.obtain(activityHandler, R.id.decode_succeeded, result).sendToTarget();
		} catch (ReaderException e) {
			Message.obtain(activityHandler, R.id.decode_failed).sendToTarget();
		} finally {
			// reset runs after every attempt, success or failure, so state from decodeWithState
			// does not carry into the next frame.
			multiFormatReader.reset();
		}
	}
}
