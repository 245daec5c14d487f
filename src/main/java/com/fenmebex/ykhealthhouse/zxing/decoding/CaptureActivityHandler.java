/*
 * Runs the scan loop between the main thread and a private decode thread. The constructor starts
 * the preview and asks for one frame. The decode thread tries to read a code from that frame and
 * posts DECODE_SUCCEEDED or DECODE_FAILED back to this handler, and each failure asks for the next
 * frame. The running flag ends the loop on the first success or on quitSynchronously, after which
 * late results are ignored.
 */
package com.fenmebex.ykhealthhouse.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.fenmebex.ykhealthhouse.zxing.activity.CaptureActivity;
import com.fenmebex.ykhealthhouse.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码流程 (主线程): 开始预览后逐帧交给解码线程, 解不出就取下一帧,
 * 解出后交给 CaptureActivity.handleDecode 并停止取帧.
 * 解码在单独的线程上用 MultiFormatReader 进行; decodeFormats 为空时识别所有格式.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * DECODE goes to the decode thread's handler; the other two come back to this one.
	 */
	public static final int DECODE = 1;
	public static final int DECODE_SUCCEEDED = 2;
	public static final int DECODE_FAILED = 3;

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader multiFormatReader;
	private boolean running;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		// Bound to the main looper, so handleMessage and the activity callbacks run on the UI
		// thread whichever thread builds this.
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// One reader serves every frame; its hints are set once here.
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};

		// running is set before the first frame is requested, and the preview starts first because
		// requestPreviewFrame does nothing without it.
		running = true;
		CameraManager.get().startPreview();
		activity.drawViewfinder();
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
	}

	/** 解码线程: 解一帧, 把结果 (或失败) 发回主线程 */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result rawResult = null;
		try {
			// A frame with no readable code throws ReaderException and leaves rawResult null.
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 这一帧没有可识别的码
		} finally {
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			int[] pixels = source.renderThumbnail();
			Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888);
			// Posted to this handler, so the result and thumbnail reach the main thread.
			obtainMessage(DECODE_SUCCEEDED, new Object[] { rawResult, barcode }).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
		case DECODE_SUCCEEDED:
			running = false;
			Object[] decoded = (Object[]) message.obj;
			activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
			break;
		case DECODE_FAILED:
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			break;
		}
	}

	/** 停止取帧和预览, 结束解码线程并等它退出 */
	public void quitSynchronously() {
		// join waits for a frame being decoded to finish, so any result message it posts is
		// already queued when removeMessages clears it.
		running = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
