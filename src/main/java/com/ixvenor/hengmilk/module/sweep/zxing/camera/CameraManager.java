/*
 * Keeps one process-wide camera wrapper: init creates it once and get returns it, so init must run
 * before get. openDriver opens the default camera onto a surface in portrait orientation,
 * startPreview and stopPreview toggle the preview, and requestPreviewFrame delivers a single frame
 * as a Handler message. closeDriver releases the camera. The previewing flag turns repeated start
 * or stop calls into no-ops and gates frame requests.
 */
package com.ixvenor.hengmilk.module.sweep.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理：打开/关闭摄像头，预览，并把预览帧交给解码Handler
 */
public final class CameraManager {
	/**
	 * This stays null until init runs, and get returns it as is.
	 */
	private static CameraManager cameraManager;

	private Camera camera;
	private Camera.Size previewSize;
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second openDriver while a camera is held does nothing, so the first surface stays
		// attached.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview by 90 degrees; the frame bytes passed to the
			// callback keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous-picture focus is set only if the device lists it; otherwise the
			// parameters are not written back and the default mode stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The size is read after any parameter change and becomes the width and height of
			// every frame message.
			previewSize = parameters.getPreviewSize();
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the pending one-shot callback stops a frame from arriving after the preview
			// has stopped.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览数据(NV21)，以 message(what, 宽, 高, data) 发给 handler
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// Each call yields at most one frame, so a new request is needed after every failed
			// decode.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(message, previewSize.width, previewSize.height, data).sendToTarget();
				}
			});
		}
	}
}
