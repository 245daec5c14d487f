/*
 * Displays a loaded image cut to the shape of the image_mask drawable. The mask is first sized to
 * the image, either by drawing it as a nine-patch or by plain scaling. Each mask pixel then sets
 * the alpha of the matching image pixel, and the result is handed to the ImageAware.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;

/**
 * 用遮罩图裁剪后显示图片
 *
 */
public class MaskBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Decoded from resources again on every display call.
		Bitmap mask = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(), R.drawable.image_mask,options);

		byte[] chunk = mask.getNinePatchChunk();
		boolean res = NinePatch.isNinePatchChunk(chunk);

		if(res){
			// 九宫格遮罩按图片大小绘制，不支持时退回缩放
			try{
				Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);

				// Drawing the nine-patch into rec stretches the mask to the image size while
				// keeping its non-stretchable regions.
				NinePatch np = new NinePatch(mask, chunk,"");
				Rect rec = new Rect(0, 0,bitmap.getWidth(), bitmap.getHeight());
				np.draw(c, rec);

				mask = b;
			}catch(NoSuchMethodError nsme){
				nsme.printStackTrace();
				mask=Bitmap.createScaledBitmap(mask, bitmap.getWidth(), bitmap.getHeight(), false);
			}
		}else{
			mask=Bitmap.createScaledBitmap(mask, bitmap.getWidth(), bitmap.getHeight(), false);
		}


		// In every branch the mask now matches the bitmap's size, so a row stride of w and arrays
		// of w*h fit both images.
		int w = mask.getWidth();
		int h = mask.getHeight();
		int[] pixels = new int[w*h];
		int[] mPixels = new int[w*h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		mask.getPixels(mPixels, 0, w, 0, 0, w, h);
		for (int i=0; i<mPixels.length; ++i) {
			// An opaque black mask pixel makes the image pixel fully transparent. A mask value of
			// 0 leaves the image pixel unchanged.
			if (mPixels[i] == 0xff000000) {
				pixels[i] = 0x00000000;
			} else if (mPixels[i] != 0) {
				// Alpha becomes 255 minus the mask alpha while the image's RGB is kept. Example:
				// mask 0x40FFFFFF keeps 0x40000000, giving 0xFF000000 - 0x40000000 = 0xBF000000,
				// so the image alpha becomes 0xBF. A mask alpha of 0xFF gives alpha 0.
				mPixels[i] &= 0xff000000;
				mPixels[i] = 0xff000000 - mPixels[i];
				pixels[i] &= 0x00ffffff;
				pixels[i] |= mPixels[i];
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);

		imageAware.setImageBitmap(result);
	}
}
