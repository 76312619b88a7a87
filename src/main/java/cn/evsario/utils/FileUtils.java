package cn.evsario.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类（图片裁剪/上传用）
 */
public final class FileUtils {

	/** 大小单位：字节 */
	public static final int SIZETYPE_B = 0;
	/** 大小单位：KB */
	public static final int SIZETYPE_KB = 1;
	/** 大小单位：MB */
	public static final int SIZETYPE_MB = 2;

	private FileUtils() {
	}

	/**
	 * 把图片以 JPEG 格式写入文件
	 * 
	 * @param bitmap 图片
	 * @param path 文件路径
	 * @param quality 压缩质量 0-100
	 */
	public static void writeImage(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// Missing parent folders are created first. A failed create shows up as the
			// IOException below.
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after an exception.
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * 文件大小
	 * 
	 * @param file 文件
	 * @param sizeType 单位：SIZETYPE_B / SIZETYPE_KB / SIZETYPE_MB
	 */
	public static double getFileSize(File file, int sizeType) {
		// A missing file counts as 0. For example, 1536 bytes is 1.5 in KB. An unknown sizeType
		// returns bytes.
		long size = file.exists() ? file.length() : 0;
		switch (sizeType) {
		case SIZETYPE_KB:
			return size / 1024d;
		case SIZETYPE_MB:
			return size / (1024d * 1024d);
		default:
			return size;
		}
	}
}
