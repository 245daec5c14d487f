/*
 * Stand-in for the AnyChat SDK (com.bairuitech.anychat): the Java camera capture helper, added as
 * the callback of the local preview surface. No capture is done; it keeps the preview surface and
 * the selected camera. The camera count is the device's (android.hardware.Camera).
 */
package com.bairuitech.anychat;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public class AnyChatCameraHelper implements SurfaceHolder.Callback {

	private SurfaceHolder previewHolder;
	private int selectedCamera;

	public int GetCameraNumber() {
		return Camera.getNumberOfCameras();
	}

	public void SelectVideoCapture(int index) {
		selectedCamera = index;
	}

	public int getSelectedCamera() {
		return selectedCamera;
	}

	public SurfaceHolder getPreviewHolder() {
		return previewHolder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		previewHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewHolder = null;
	}
}
