/*
 * Profile screen: it shows the signed-in user's avatar, real name, account and company from the
 * global preferences and reloads them on every resume. Tapping the avatar opens a system picker
 * for any image. The result becomes a local file path, which is passed to CropImageUI under
 * MY_ICON_CROP_PATH with a flag asking for upload.
 */
package cn.evsario.wifi.my;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.utils.FileUtil;
import cn.evsario.utils.IOUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.SPConfig;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 我的资料：显示当前登录用户的信息，点击头像选择图片，交给 CropImageUI 裁剪并上传
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

	// 选择图片的请求码
	private static final int REQUEST_PICK_IMAGE = 1;

	private SimpleDraweeView myInfoAvatar;// 头像
	private TextView nameTV;// 姓名
	private TextView accountTV;// 账号
	private TextView companyTV;// 公司

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_info);
		setActionBarTitle("我的资料");

		myInfoAvatar = (SimpleDraweeView) findViewById(R.id.myinfo_avatar);
		nameTV = (TextView) findViewById(R.id.myinfo_name_tv);
		accountTV = (TextView) findViewById(R.id.myinfo_account_tv);
		companyTV = (TextView) findViewById(R.id.myinfo_company_tv);
		myInfoAvatar.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 头像上传成功后 CropImageUI 会更新 LOG_USER_LOGO，回到本页时重新显示
		initData();
	}

	private void initData() {
		// The preference holds an image token that is turned into a download URL; when the token
		// is empty the avatar keeps whatever it showed before.
		String userImageToken = getGlobalSp().getString(SPConfig.LOG_USER_LOGO, "");
		if (!TextUtils.isEmpty(userImageToken)) {
			myInfoAvatar.setImageURI(Uri.parse(FileUtil.getWepiImageDownloadUrl(userImageToken)));
		}
		// The empty default leaves a text view blank when that value was never stored.
		nameTV.setText(getGlobalSp().getString("LOG_USER_REALNAME", ""));
		accountTV.setText(getGlobalSp().getString(SPConfig.LOG_USER_NAME, ""));
		companyTV.setText(getGlobalSp().getString(SPConfig.LOG_USER_COMPANY_NAME, ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myinfo_avatar:// 选择头像图片
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a URI are ignored silently; only a failed copy shows
		// a toast.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			String path = copyPickedImage(data.getData());
			if (path == null) {
				WepiToastUtil.showShort(this, "获取图片失败！");
				return;
			}
			// 裁剪后上传
			Intent cropIntent = new Intent(this, CropImageUI.class);
			cropIntent.putExtra("MY_ICON_CROP_PATH", path);
			cropIntent.putExtra(CropImageUI.CROP_NEED_UPLOAD, true);
			// Started without waiting for a result, because onResume picks up the new avatar
			// token.
			startActivity(cropIntent);
		}
	}

	/**
	 * CropImageUI 按文件路径读取图片：file 地址直接用其路径，其它地址先把内容复制到缓存文件
	 */
	private String copyPickedImage(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// A fixed name, so each pick overwrites the previous copy.
		File file = new File(getCacheDir(), "myinfo_avatar_pick.jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// A null stream counts as a failed copy.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			IOUtils.copy(in, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
}
