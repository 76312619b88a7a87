/*
 * Static helpers to take a photo with the system camera and then register it with the gallery.
 * startCamera makes sure the image folder and target file exist and passes the file's URI as
 * EXTRA_OUTPUT, so the camera writes there; the result returns to the caller's onActivityResult
 * under reqCode. saveInfoToDb is then meant to receive that same path, so the image can be
 * inserted into MediaStore and the file scanned.
 */
package cn.evsario.ui.view.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.FileObserver;
import android.provider.MediaStore;

import cn.evsario.utils.ImageUtils;
import cn.evsario.wifi.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CameraControlView {

	private static FileObserver fileObserver;

	/**
	 * 调用系统相机
	 * 
	 * @param context
	 * @param reqCode
	 * @param tempImagePath
	 */
	public static void startCamera(Activity context, int reqCode,
			String tempImagePath) {
		File file = createFile(Config.IMAGE_FLODER, tempImagePath);
		if (file != null) {
			Intent intentChoosePic = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentChoosePic.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
			context.startActivityForResult(intentChoosePic, reqCode);
		}
	}

	/**
	 * 创建File
	 * 
	 * @param parentPath
	 * @param filepath
	 * @return
	 */
	private static File createFile(String parentPath, String filepath) {
		// Creates the Config.IMAGE_FLODER folder, but the file is created from filepath on its
		// own; if createNewFile fails, the error is only printed and the File is still returned.
		File filedir = new File(parentPath);
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		File file = new File(filepath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 保存图片信息到数据库
	 * 
	 * @param tempImagePath
	 * @param context
	 */
	public static void saveInfoToDb(String tempImagePath, Context context) {
		Bitmap bit = null;
		try {
			// If decoding throws FileNotFoundException, bit stays null and the insert below still
			// runs.
			bit = ImageUtils.createBitmap(tempImagePath, 200, 200);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MediaStore.Images.Media.insertImage(context.getContentResolver(), bit, "", "");
		// The scanner broadcast asks the media scanner to index the original file at
		// tempImagePath.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(tempImagePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

}
