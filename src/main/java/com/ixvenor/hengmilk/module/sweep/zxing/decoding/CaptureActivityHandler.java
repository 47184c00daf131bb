/*
 * Runs the scan loop between the main thread and a background "decode" thread. The constructor
 * starts the thread, its DecodeHandler and the camera preview, then asks for the first frame. Each
 * failed decode asks for another frame; a success stops the loop and passes the Result to
 * SweepActivity. restartPreviewAndDecode resumes the loop, and quitSynchronously stops the preview
 * and waits for the decode thread to end.
 */
package com.ixvenor.hengmilk.module.sweep.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.module.sweep.SweepActivity;
import com.ixvenor.hengmilk.module.sweep.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * 扫描流程：开启预览，把预览帧交给解码线程，解码成功后交给 SweepActivity
 */
public final class CaptureActivityHandler extends Handler {
	private final SweepActivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	/**
	 * True while a scan is running; restartPreviewAndDecode does nothing while it holds, so
	 * repeated calls add no extra frame requests.
	 */
	private boolean decoding;

	public CaptureActivityHandler(SweepActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			decoding = false;
			// decoding is cleared first so that the activity can call restartPreviewAndDecode to
			// scan again.
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	public void quitSynchronously() {
		decoding = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// join waits until the decode thread has ended; the results it already posted are then
			// removed, so handleMessage does not see them.
			decodeThread.join();
		} catch (InterruptedException e) {
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	public void restartPreviewAndDecode() {
		if (!decoding) {
			decoding = true;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}
}
