/*
 * Opens and configures the one camera used for scanning, hands out single preview frames on
 * request, and turns a frame into the luminance crop under the viewfinder. openDriver must run
 * before the preview and frame calls, which do nothing without an open camera. The screen size
 * read at construction drives the preview-size choice, the portrait check and the framing square,
 * so ViewfinderView's frame and the decoded crop match. get returns null until init has run.
 */
package com.fenmebex.ykhealthhouse.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机: 打开/关闭相机, 预览, 按需取一帧预览数据, 以及屏幕上的取景框位置.
 * 竖屏时预览旋转 90 度, 取到的帧在 buildLuminanceSource 中转回竖向再按取景框裁剪.
 */
public final class CameraManager {

	/**
	 * Created by the first init call; later init calls keep this instance.
	 */
	private static CameraManager cameraManager;

	private final Point screenResolution;
	private Camera camera;
	private Point cameraResolution;
	private boolean previewing;
	private Rect framingRect;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);
	}

	private boolean isPortrait() {
		return screenResolution.y > screenResolution.x;
	}

	/**
	 * 打开相机并把预览显示到 holder 上, 开始预览.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(parameters);
			// Read back from the camera so the width and height sent with each frame are the size
			// it actually uses, even when no size was chosen above.
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			cameraResolution = new Point(previewSize.width, previewSize.height);
			// This display rotation pairs with the rotation of the luminance plane in
			// buildLuminanceSource.
			if (isPortrait()) {
				camera.setDisplayOrientation(90);
			}
		}
		startPreview();
	}

	/** 与屏幕 (按横向算) 面积最接近的预览尺寸 */
	private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// Example: for a 1080x1920 screen a 1920x1080 preview matches the area exactly and beats
		// 1280x720; on a tie the earlier size is kept.
		int screenArea = screenResolution.x * screenResolution.y;
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (Math.abs(size.width * size.height - screenArea) < Math.abs(best.width * best.height - screenArea)) {
				best = size;
			}
		}
		return best;
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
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
			// Clearing the callback first keeps a requested frame from being posted after the
			// preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览: handler 收到消息 what, arg1/arg2 为预览宽高, obj 为帧数据 (NV21).
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// The callback is one-shot, so every frame needs a new request, which
			// CaptureActivityHandler makes after each failed decode.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 屏幕上取景框的位置: 居中的正方形, 边长为屏幕短边的 5/8.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			// Example: a 1080x1920 screen gives side 675, left 202 and top 622.
			int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * 把一帧预览数据转成取景框内的亮度数据. 竖屏时先把亮度平面顺时针转 90 度.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (isPortrait()) {
			// Only the width*height luminance bytes are copied; pixel (x, y) goes to row x, column
			// height-1-y of rows that are height long, and the sizes then swap.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		Rect frame = getFramingRect();
		// Scales screen pixels to frame pixels; a rotated 1080x1920 frame on a 1080x1920 screen
		// has scale 1, so the crop equals the framing rect.
		int left = frame.left * width / screenResolution.x;
		int right = frame.right * width / screenResolution.x;
		int top = frame.top * height / screenResolution.y;
		int bottom = frame.bottom * height / screenResolution.y;
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
	}
}
