package com.fenmebex.ykhealthhouse.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes or picks a picture and crops it (head photo and consultation attachments). The results
 * come back to the activity's onActivityResult with request code 5001 (camera), 5002 (gallery,
 * the picked image in data.getData()) or 5003 (crop). The camera and crop results are written to
 * the files behind imageUriFromCamera and cropImageUri.
 */
public class ImageUtilsHead {

	private static final int REQUEST_CODE_CAMERA = 5001;
	private static final int REQUEST_CODE_GALLERY = 5002;
	private static final int REQUEST_CODE_CROP = 5003;

	/** the file the last openCameraImage asked the camera to write */
	public static Uri imageUriFromCamera;
	/** the file the last cropImage asked the cropper to write */
	public static Uri cropImageUri;

	public static void openCameraImage(Activity activity) {
		imageUriFromCamera = createImageUri(activity, "IMG_");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Crops the image at srcUri to a square 300 x 300 JPEG.
	 */
	public static void cropImage(Activity activity, Uri srcUri) {
		cropImageUri = createImageUri(activity, "CROP_");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * A new file Uri in the app's external pictures folder, named by the current time.
	 */
	private static Uri createImageUri(Activity activity, String prefix) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		String name = prefix
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		return Uri.fromFile(new File(dir, name));
	}
}
