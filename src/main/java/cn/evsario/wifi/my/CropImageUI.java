/*
 * Lets the user crop a chosen picture at a fixed aspect ratio, then either returns the cropped
 * file to the caller or uploads it and sets it as the user's logo. initView reads the target size
 * from the intent, initUI applies it to the CropImageView, and initData decodes, rotates and
 * scales the source picture. On confirm the crop is written to CROP_IMAGE_PATH. In upload mode,
 * fileUploadProcess stores the upload state in fields and requests a token; onEvent(GetTokenEvent)
 * sends the file and, on success, updateAvatar posts the token as the logo. onEvent(BaseEvent)
 * then closes the progress dialog and saves the logo on success.
 */
package cn.evsario.wifi.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.model.FImage;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.view.dialog.WePiProgressDialog;
import cn.evsario.utils.AndroidDeviceUtils;
import cn.evsario.utils.DensityUtil;
import cn.evsario.utils.FileUtils;
import cn.evsario.utils.StringUtils;
import cn.evsario.utils.uploadfile.FileArgu;
import cn.evsario.utils.uploadfile.UpLoadFileUtil;
import cn.evsario.utils.uploadfile.UploadInfo;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.BaseEvent;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.my.model.GetTokenEvent;
import cn.evsario.wifi.my.model.GetTokenModel;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * name: CropImageUI
 *
 * description: 我的 图像裁剪上传
 *
 */
public class CropImageUI extends BaseActivity {
	/**
	 * Built once per instance from the construction time, so repeated confirm presses in one
	 * activity overwrite the same file, while a new activity gets a new name.
	 */
	private final String CROP_IMAGE_PATH = Config.IMAGE_FLODER
			+ System.currentTimeMillis() + "crop.jpg";

	// required request code to retrieve the cropped image
	public static final int REQUEST_CODE = 1860;
	/**
	 * Shares the value 1860 with REQUEST_CODE and is passed to setResult as a custom result code,
	 * so callers must compare against it rather than RESULT_OK.
	 */
	public static final int CROP_RESULT_OK = 1860;
	public static final String TAG = "CropImageUI";
	public static final String CROP_RESULT = "CROP_RESULT";
	public static final String CROP_ERR_RESID = "CROP_ERR_RESID";
	public static final String CROP_SUCC_RESID = "CROP_SUCC_RESID";// 上传成功的提示语
	public static final String CROP_NEED_UPLOAD = "CROP_NEED_UPLOAD";
	public static final String CROP_HEIGHT = "CROP_HEIGHT";
	public static final String CROP_WIDTH = "CROP_WIDTH";

	/**
	 * Bundle keys used only to save and restore cropWidth and cropHeight across recreation.
	 */
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

	private CropImageView mCropImage;
	private String cropPath = "";

	private boolean isUploadAfterCrop = true;// 裁剪之后是否需要上传图片到服务器

	private int errMsgResId;
	private int succMsgResId;// 上传成功的提示语,默认为:图像上传成功

	private boolean iscompany;
	private int cropHeight;
	private int cropWidth;

	public void initView() {
		setContentView(R.layout.activity_cropimage);

		iscompany = getIntent().getBooleanExtra("iscompany",
				false);

		// Width and height are read before initUI because they become the crop aspect ratio there;
		// both default to 300, which gives a square frame.
		cropWidth = getIntent().getIntExtra(CROP_WIDTH, 300);

		cropHeight = getIntent().getIntExtra(CROP_HEIGHT, 300);

		initUI();
		initTitle();
		initData();

	}

	// 加载数据
	private void initData() {
		cropPath = getIntent().getStringExtra("MY_ICON_CROP_PATH");

		isUploadAfterCrop = getIntent().getBooleanExtra(CROP_NEED_UPLOAD, true);
		errMsgResId = getIntent().getIntExtra(CROP_ERR_RESID,
				R.string.common_image_upload_fial);
		succMsgResId = getIntent().getIntExtra(CROP_SUCC_RESID,
				R.string.common_image_upload_success);

		// An absent or empty path ends the activity silently; a decode failure ends it with a
		// toast.
		if (StringUtils.isEmpty(cropPath)) {
			finish();
		} else {
			Bitmap bitmap = revolveProcess(cropPath);
			if (bitmap == null) {
				WepiToastUtil.showLong(this, "获取图片失败！");
				finish();
			} else {
				mCropImage.setImageBitmap(bitmap);
			}
		}
	}

	private void initUI() {
		mCropImage = (CropImageView) findViewById(R.id.common_crop_image_view);
		mCropImage.setAspectRatio(cropWidth, cropHeight);
		// A fixed ratio keeps the crop box at cropWidth:cropHeight while the user resizes it; for
		// example, 600 by 400 gives 3:2.
		mCropImage.setFixedAspectRatio(true);
		wePiProgressDialog = new WePiProgressDialog(this, R.string.loading_press);
	}

	private void initTitle() {
		setActionBarTitle(R.string.common_image_upload);
		setRightBtn(R.string.common_use, new View.OnClickListener() {
			public void onClick(View v) {
				// The crop is written at quality 100 before either branch runs, so upload mode and
				// return mode both use the same file.
				FileUtils.writeImage(mCropImage.getCroppedImage(),
						CROP_IMAGE_PATH, 100);
				if (isUploadAfterCrop) {
					wePiProgressDialog.show();
					// A null FImage means the image-state updates in onEvent(GetTokenEvent) are
					// skipped on this path.
					uploadFile(CROP_IMAGE_PATH, null);
				} else {
					Intent data = new Intent();
					data.putExtra(CROP_RESULT, CROP_IMAGE_PATH);
					setResult(CROP_RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/**
	 * 上传文件
	 * 
	 * @param filePath
	 */
	private void uploadFile(String filePath, FImage fImage) {
		if (!AndroidDeviceUtils.isNetworkAvailable(this)) {
			WepiToastUtil.showShort(this, getString(R.string.common_open_net));
			// The confirm button showed the dialog before calling here, so it has to be closed
			// when no network is available.
			wePiProgressDialog.cancel();
		} else {
			final String FILE_UPLOAD_TYPE = "p";
			// The account and the user id derived from it are fixed values here, sent with the
			// stored session id; the file size is sent as a decimal string.
			String account = "2001";
			String sessionId = WePiPrefs.getGlobalInstance().getString(
					SPConfig.LOG_SESSION_ID, "");
			String userId = "S" + account;
			File sourceImageFile = new File(filePath);
			int fileSize = (int) FileUtils.getFileSize(sourceImageFile, 0);
			UploadInfo requestParams = new UploadInfo(userId, account,
					sessionId, FILE_UPLOAD_TYPE, filePath, fileSize + "", fImage);
			fileUploadProcess(requestParams);

		}
	}

	/**
	 * 通过传入的uploadInfo获取访问图片服务器的权限
	 * 
	 * @param uploadInfo
	 */
	private void fileUploadProcess(UploadInfo uploadInfo) {
		// These fields must be set before the token request goes out, because
		// onEvent(GetTokenEvent) reads mUpLoadFile, mFile, mFileName and uploadInfo when the token
		// arrives.
		this.uploadInfo = uploadInfo;
		mFileName = this.uploadInfo.getFilename();
		mFile = new File(mFileName);
		mUpLoadFile = new UpLoadFileUtil(mFile, uploadInfo.getType());
		mUpLoadFile.getToken(this, uploadInfo);

	}

	UpLoadFileUtil mUpLoadFile;
	File mFile;
	String mFileName;
	UploadInfo uploadInfo;
	boolean isUploadSuccess = false;

	/**
	 * 得到访问token结果 的回调
	 * 
	 * @param ev
	 */
	public void onEvent(GetTokenEvent ev) {
		GetTokenModel getTokenModel = ev.getTokenModel;
		// Reset first, so that a failed token request, where ev.isSuccess is false, falls through
		// to the error toast below.
		isUploadSuccess = false;
		if (ev.isSuccess) {

			mUpLoadFile.setArgu(getTokenModel.getToken(),
					getTokenModel.getGraphicServerUrl());
			FileArgu fileArgu = mUpLoadFile.getArgu();
			// 上传图片
			boolean sucess = mUpLoadFile.sendFile(mFile, fileArgu, "0");

			if (sucess) {
				FImage fImage = uploadInfo.getfImage();
				if (fImage != null) {
					// 上传成功，更新消息
					fImage.setmImageKind(2);
					fImage.setmState(1);
					fImage.setNetUrl(getTokenModel.getToken());
					fImage.setmLocalUrl(mFileName);
				}
				isUploadSuccess = true;
			} else {
				FImage fImage = uploadInfo.getfImage();
				if (fImage != null) {
					fImage.setmState(3);
				}
			}

		}
		// The toast, the dialog and the next request are posted through runOnUiThread, so they run
		// on the UI thread whichever thread delivers this event.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isUploadSuccess) {
					WepiToastUtil.showShort(CropImageUI.this, "上传头像出错");
					wePiProgressDialog.cancel();
				}else{
					// The token itself is what updateAvatar sends as the new logo value.
					updateAvatar(getTokenModel.getToken());
				}
			}
		});
	}

	private WePiProgressDialog wePiProgressDialog;
	private String token;
	private String userId;

	/**
	 * 更改头像
	 * 
	 * @param token
	 */
	private void updateAvatar(final String token) {
		// The update request runs as a background task and doInUI does nothing; this screen reacts
		// to the result in onEvent(BaseEvent).
		ThreadWorker.execute(false, new Task(this) {

			@Override
			public void doInUI(Object owner, Integer taskId) {

			}

			@Override
			public void doInBackground() {

				String userId = getGlobalSp().getString(SPConfig.LOG_USER_ID,
						"");
				String companyId = getGlobalSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
				NetworkScene networkScene = WePiApplication
						.getNetworkSceneProvider()
						.loadScene("wepi_update_info");
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("userId", userId);
				dataMap.put("companyId", companyId);
				dataMap.put("logo", token);
				networkScene.execute(dataMap);
				// tempToken holds the value that onEvent(BaseEvent) saves as the user logo after a
				// successful response.
				tempToken=token;
			}
		});
	}
	public void onEvent(final BaseEvent recEvent) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any exception thrown in this block is caught and ignored, so a failing dialog or
				// toast call skips the rest of the block without ending the runnable with an
				// error.
				try {
					wePiProgressDialog.cancel();
					WepiToastUtil.showShort(CropImageUI.this, recEvent.msg);
					if (recEvent.isSuccess) {
						WePiPrefs.getGlobalInstance().setString(SPConfig.LOG_USER_LOGO, tempToken);
						finish();
					}
				} catch (Exception e) {

				}
			}
		});
	};
	
	private String tempToken;

	// 处理旋转后的图片
	public Bitmap revolveProcess(String path) {
		Bitmap bitmap = null;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so a 4000x3000 photo decodes as 2000x1500, with a
		// quarter of the pixels.
		bitmapOptions.inSampleSize = 2;
		File file = new File(path);
		// The EXIF angle is read separately because decodeFile does not apply orientation; with
		// 90, the 2000x1500 bitmap becomes 1500x2000.
		int degree = readPictureDegree(file.getAbsolutePath());
		bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
		if (bitmap == null) {
			return null;
		}

		bitmap = rotaingImageView(degree, bitmap);
		if (bitmap == null) {
			return null;
		}

		bitmap = scaleBitmap(bitmap);// 缩小图片

		return bitmap;
	}

	/**
	 * 保存和恢复裁剪框的宽高比
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved values are put back into the ratio fields in onRestoreInstanceState.
		outState.putInt(ASPECT_RATIO_X, cropWidth);
		outState.putInt(ASPECT_RATIO_Y, cropHeight);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cropWidth = savedInstanceState.getInt(ASPECT_RATIO_X);
		cropHeight = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}

	/*
	 * 旋转图片
	 * 
	 * @param angle
	 * 
	 * @param bitmap
	 * 
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();;

		// Stays null when creating the rotated copy runs out of memory, and revolveProcess treats
		// null as a failure.
		Bitmap resizedBitmap = null;
		try {
			matrix.postRotate(angle);
			System.out.println("angle2=" + angle);
			// 创建新的图片
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError err) {
		}
		return resizedBitmap;
	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to an angle. Normal, mirrored and transposed
			// orientations, a missing tag and an IOException all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	private void showBigImage() {

	}

	public void setOnFileUpload(OnFileUpload onFileUpload) {
		mOnFileUpload = onFileUpload;
	}

	public Bitmap getLoacalBitmap(String url) {

		Bitmap bitmap = null;
		FileInputStream fis = null;
		// A missing file or an out-of-memory error finishes the activity and returns null; in
		// every case the stream is closed afterwards.
		try {
			fis = new FileInputStream(url);
			// 将流解码为位图对象
			bitmap = BitmapFactory.decodeStream(fis);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
		} catch (OutOfMemoryError e) {
			WepiToastUtil.showShort(CropImageUI.this, "内存不足");
			finish();
		}
		try {
			if (fis != null) {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four. Unlike getLoacalBitmap, a missing
		// file here returns null without finishing the activity.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		FileInputStream is = null;
		try {
			is = new FileInputStream(url);
			// 将流解码为位图对象
			bitmap = BitmapFactory.decodeStream(is, null, opt);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			WepiToastUtil.showShort(CropImageUI.this, "内存不足");
			finish();
		}
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap; // 把流转化为Bitmap图片
	}

	/**
	 * 宽度小于屏幕宽度时按屏幕宽度缩放图片
	 * 
	 * @param srcBmp
	 * @return 缩放后的图片
	 */
	public Bitmap scaleBitmap(Bitmap srcBmp) {
		float sx, sy;
		int dw = DensityUtil.DEVICE_WIDTH;
		// A bitmap at least as wide as the screen keeps factor 1 and is copied at the same size.
		if (srcBmp.getWidth() >= dw) {
			sx = sy = 1f;
		} else {
			// This is integer division. On a 1080-wide screen, a 360-wide bitmap gets factor 3,
			// but a 700-wide bitmap gets 1080/700 = 1, so it is not enlarged.
			sx = sy = dw / srcBmp.getWidth();
		}

		Matrix matrix = new Matrix();

		// 缩放图片动作
		matrix.postScale(sx, sy);
		return Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
				srcBmp.getHeight(), matrix, true);
	}

	/**
	 * Callback pair for upload outcomes, stored in mOnFileUpload through setOnFileUpload.
	 */
	public interface OnFileUpload {
		/**
		 * 图片上传成功回调
		 * 
		 * @param pictureURL
		 *            与服务器相对位置
		 */
		void onSuccess(Context context, String pictureURL);

		/**
		 * 图片上传失败回调
		 */
		void onError(Context context, Exception ex);
	}

	private OnFileUpload mOnFileUpload;
	/**
	 * The local FILE_UPLOAD_TYPE in uploadFile shadows this field and has the same value.
	 */
	private final String FILE_UPLOAD_TYPE = "p";

}
