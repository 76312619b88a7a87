/*
 * Loads images into ImageView widgets. When SystemUtils.getCurrentVersionCode returns 14 or more,
 * the plain URL overloads hand the work to BitmapUtil; otherwise they use ImageDownloaderTask, and
 * so do every pos and File overload. A URL task keys a disk cache file by the MD5 of the URL plus
 * its extension. It reuses that file while it is younger than a day, or while a HEAD request
 * reports the same length; otherwise it downloads the file again with GET. Either way it reads the
 * bitmap through BitmapCache on the AsyncTask worker, then hands it to onPostExecute1, which draws
 * it only if the view's tag is absent or equals pos. When space runs short, the oldest cache files
 * by modification time are deleted.
 */
package cn.evsario.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.ImageView;

import cn.evsario.core.tool.AsyncTask;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.MyLog;
import cn.evsario.utils.bitmap.BitmapUtil;
import cn.evsario.wifi.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

public final class ImageCacheUtil {
	/**
	 * Used only as the connect timeout of the GET download (30,000 ms); hasUpgrade sets its own 5
	 * s timeouts.
	 */
	private static final int TIMEOUT = 30 * 1000;// 默认连接超时时间，毫秒
	/**
	 * 86,400,000 ms. A cached file older than this is checked against the server by hasUpgrade
	 * before it is reused.
	 */
	private static final int EXPIRED_TIME = 24 * 60 * 60 * 1000; // 过期时间
	/**
	 * 31,457,280 bytes. removePartCache trims the cache directory once the summed file lengths
	 * exceed it.
	 */
	private static final int CACHE_SIZE = 30 * 1024 * 1024; // 缓存大小,SD卡缓存的最大值30M
	/**
	 * Same 31,457,280 bytes, compared with freeSpaceOnSd. saveBmpToSd trims before writing when
	 * free space is below it, and it is also a trigger in removePartCache.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 30 * 1024 * 1024;// 当SD卡存储空间大于30m时就会存储图片

	public static void loadImage(ImageView ivShow, int defaultResId, String imageUrl) {
		if (SystemUtils.getCurrentVersionCode(ivShow.getContext()) < 14) {
			// errorResId, width and height of 0 mean no error image on failure and no scaling,
			// because onPostExecute1 resizes only when both sizes are above 0.
			loadImage(ivShow, defaultResId, 0, 0, 0, imageUrl);
		} else {
			BitmapUtil bitmapUtil = BitmapUtil.create(ivShow.getContext());
			bitmapUtil.configLoadingImage(defaultResId);
			bitmapUtil.display(ivShow, imageUrl);
		}
	}

	public static void loadImageForLocal(ImageView ivShow, int resId) {
		ivShow.setImageResource(resId);
	}

	public static void loadImageForMemory(ImageView ivShow, int defaultResId, String imageUrl) {
		// A new AppPhotoLoader is built on every call, using the view's context and the default
		// image.
		AppPhotoLoader appPhotoLoader = new AppPhotoLoader(ivShow.getContext(), defaultResId);
		appPhotoLoader.loadPhoto(ivShow, imageUrl, defaultResId);
	}

	public static void loadImage(ImageView ivShow, int defaultResId, String imageUrl, int pos) {
		// Skips the version check. It always uses ImageDownloaderTask so that pos can guard a
		// recycled list view against a late result.
		loadImage(ivShow, defaultResId, 0, 0, 0, imageUrl, pos);
	}

	public static void loadImage(ImageView ivShow, int defaultResId, int errorResId, String imageUrl) {
		if (SystemUtils.getCurrentVersionCode(ivShow.getContext()) < 14) {
			loadImage(ivShow, defaultResId, errorResId, 0, 0, imageUrl);
		} else {
			BitmapUtil bitmapUtil = BitmapUtil.create(ivShow.getContext());
			bitmapUtil.configLoadingImage(defaultResId);
			bitmapUtil.configLoadfailImage(errorResId);
			bitmapUtil.display(ivShow, imageUrl);
		}
	}

	public static void loadImage(ImageView ivShow, int defaultResId, int errorResId, int width, int height,
			String imageUrl) {
		if (SystemUtils.getCurrentVersionCode(ivShow.getContext()) < 14) {
			// The placeholder is shown at once, and the task replaces it later, on success or with
			// errorResId on failure.
			ivShow.setImageResource(defaultResId);
			ImageDownloaderTask task = new ImageDownloaderTask(ivShow, errorResId, width, height, imageUrl);
			task.exe();
		} else {
			BitmapUtil bitmapUtil = BitmapUtil.create(ivShow.getContext());
			bitmapUtil.configLoadingImage(defaultResId);
			bitmapUtil.configLoadfailImage(errorResId);
			bitmapUtil.display(ivShow, imageUrl, width, height);
		}
	}

	public static void loadImage(ImageView ivShow, int defaultResId, int errorResId, int width, int height,
			String imageUrl, int pos) {
		// Goes straight to ImageDownloaderTask on every version, so the pos check applies.
		ivShow.setImageResource(defaultResId);
		ImageDownloaderTask task = new ImageDownloaderTask(ivShow, errorResId, width, height, imageUrl, pos);
		task.exe();
	}

	public static void loadImage(ImageView ivShow, int defaultResId, File fileImg) {
		loadImage(ivShow, defaultResId, 0, 0, 0, fileImg);
	}

	public static void loadImage(ImageView ivShow, int defaultResId, int errorResId, File fileImg) {
		loadImage(ivShow, defaultResId, errorResId, 0, 0, fileImg);
	}

	public static void loadImage(ImageView ivShow, int defaultResId, int errorResId, int width, int height,
			File fileImg) {
		// File tasks set isFromFile, so onPostExecute1 never writes their result back into the
		// cache directory.
		ivShow.setImageResource(defaultResId);
		// 启动一个子线程来加载图片
		ImageDownloaderTask task = new ImageDownloaderTask(ivShow, errorResId, width, height, fileImg);
		task.exe();
	}

	public static void loadImage(ImageView ivShow, int defaultResId, int errorResId, int width, int height,
			File fileImg, int pos) {
		ivShow.setImageResource(defaultResId);
		// 启动一个子线程来加载图片
		ImageDownloaderTask task = new ImageDownloaderTask(ivShow, errorResId, width, height, fileImg, pos);
		task.exe();
	}

	/*************************************************
	 * private methord
	 ********************************************************/

	private static void saveBmpToSd(Bitmap bm, String fileName) {
		// Writes the bitmap as a quality-100 JPEG named fileName in the cache directory. If free
		// space is under 30 MB and the directory already holds files, it first calls
		// removePartCache and then calls itself again.
		if (bm == null) {
			MyLog.debug(ImageCacheUtil.class, " trying to save null bitmap");
			return;
		}
		// 判断sdcard上的空间
		File dir = new File(getImageCacheDirectory());
		File[] files = dir.listFiles();
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd() && files.length > 0) {
			MyLog.debug(ImageCacheUtil.class, "Low free space onsd, do not cache");
			removePartCache();
			saveBmpToSd(bm, fileName);
		} else {
			try {
				File file = new File(getImageCacheDirectory(), fileName);
				// An existing file is left as it is. A file just written by doInBackground1 is
				// therefore not re-encoded; only its time is refreshed afterwards.
				if (!file.exists()) {
					file.createNewFile();
					OutputStream outStream = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					outStream.close();
					MyLog.debug(ImageCacheUtil.class, "Image saved to sd");
				}
			} catch (FileNotFoundException e) {
				MyLog.error(ImageCacheUtil.class, "FileNotFoundException");
			} catch (IOException e) {
				MyLog.error(ImageCacheUtil.class, "IOException");
			}
		}
	}

	/**
	 * URL转换关联的文件名称
	 * 
	 * @param url
	 * @return
	 */
	private static String convertUrlToFileName(String url) {
		String fileName = null;
		if (url.contains(".") && url.lastIndexOf("/") < url.lastIndexOf(".")) {
			String hou = url.substring(url.lastIndexOf("."));
			fileName = MD5.digestByMd5(url) + hou;
		}
		return fileName;
	}

	/**
	 * SD卡图片缓存存放的位置
	 * 
	 * @return
	 */
	private static String getImageCacheDirectory() {
		// Creates the directory on demand, so callers can build File objects inside it right after
		// this returns.
		File dir=new File(Config.CACHE_IMG_DIR);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return Config.CACHE_IMG_DIR;
	}

	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Config.SD_ROOT_DIR);
		// Free bytes are available blocks times block size, computed as a double and then cast to
		// int.
		double sdFreeBytes = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize());
		return (int) sdFreeBytes;
	}

	private static void updateFileTime(String fileName) {
		File file = new File(getImageCacheDirectory(), fileName);
		long newModifiedTime = System.currentTimeMillis();
		// Marks the file as newest, so removePartCache deletes it last and its one-day expiry
		// starts again.
		file.setLastModified(newModifiedTime);
	}

	private static void removePartCache() {
		File dir = new File(getImageCacheDirectory());
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}
		if (dirSize > CACHE_SIZE || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// 按修改时间排序，清除最早的一部分文件
			int removeFactor = (int) (0.4 * files.length + 1);
			// Sorted in ascending modification time, so the loop below removes the oldest files
			// first.
			Arrays.sort(files, new FileLastModifSort());
			MyLog.debug(ImageCacheUtil.class, "Clear some expiredcache files ");
			for (int i = 0; i < removeFactor; i++) {
				files[i].delete();
			}
		}
	}

	static class ImageDownloaderTask {
		private ImageView imageView;
		private String url;
		private String fileName;
		private int errorResId;
		private static final int IO_BUFFER_SIZE = 4 * 1024;
		private int width; // 加载图片的目标宽
		private int height; // 加载图片的目标高
		private File file; // 缓存的文件
		/**
		 * Compared with the view's tag, parsed as an integer, before any bitmap or error image is
		 * applied.
		 */
		private int pos = 0;// 标志，防止加快滚动造成image错误加载的问题
		/**
		 * 是否从本地文件加载图片
		 */
		private boolean isFromFile = false;

		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				return true;
			}
		});

		public ImageDownloaderTask(ImageView imageView, File file) {
			this(imageView, 0, 0, 0, file);
		}

		/**
		 * 
		 * @param imageView
		 * @param errorResId
		 * @param file
		 */
		public ImageDownloaderTask(ImageView imageView, int errorResId, File file) {
			this(imageView, errorResId, 0, 0, file);
		}

		public ImageDownloaderTask(ImageView imageView, String url) {
			this(imageView, 0, 0, 0, url);
		}

		public ImageDownloaderTask(ImageView imageView, int errorResId, String url) {
			this(imageView, errorResId, 0, 0, url);
		}

		/**
		 * 
		 * @param imageView
		 * @param errorResId
		 * @param width
		 * @param height
		 * @param file
		 */
		public ImageDownloaderTask(ImageView imageView, int errorResId, int width, int height, File file) {
			this.imageView = imageView;
			this.errorResId = errorResId;
			this.width = width;
			this.height = height;
			this.file = file;
			// No url or fileName is set here, so hasUpgrade returns false and an expired file is
			// still loaded as it is.
			isFromFile = true;
		}

		/**
		 * 
		 * @param imageView
		 * @param errorResId
		 * @param width
		 * @param height
		 * @param file
		 * @param pos
		 */
		public ImageDownloaderTask(ImageView imageView, int errorResId, int width, int height, File file, int pos) {
			this.imageView = imageView;
			this.errorResId = errorResId;
			this.width = width;
			this.height = height;
			this.file = file;
			isFromFile = true;
			this.pos = pos;
		}

		/**
		 * 
		 * @param imageView
		 * @param errorResId
		 * @param width
		 * @param height
		 * @param url
		 */
		public ImageDownloaderTask(ImageView imageView, int errorResId, int width, int height, String url) {
			this.url = url;
			this.imageView = imageView;
			this.errorResId = errorResId;
			this.width = width;
			this.height = height;
			// When the URL has no usable extension, file stays null and doInBackground1 returns
			// null, which leads to the error image.
			fileName = convertUrlToFileName(url);
			if (fileName != null) {
				file = new File(getImageCacheDirectory(), fileName);
			}
		}

		public ImageDownloaderTask(ImageView imageView, int errorResId, int width, int height, String url, int pos) {
			this.url = url;
			this.imageView = imageView;
			this.errorResId = errorResId;
			this.width = width;
			this.height = height;
			this.pos = pos;
			fileName = convertUrlToFileName(url);
			if (fileName != null) {
				file = new File(getImageCacheDirectory(), fileName);
			}
		}

		protected void onPostExecute1(Bitmap result) {
			// With a non-numeric tag, Integer.parseInt throws on the UI thread. A tag that differs
			// from pos drops the result, so a recycled row keeps its newer image.
			if (result != null) {
				if (width > 0 && height > 0) {
					// 若有设置固定大小则按固定大小显示
					Bitmap resize = Bitmap.createScaledBitmap(result, width, height, true);
					if (imageView.getTag() != null && pos == Integer.parseInt(imageView.getTag().toString())) {
						imageView.setImageBitmap(resize);
					} else if (imageView.getTag() == null) {
						imageView.setImageBitmap(resize);
					}
				} else {
					// 按原图大小显示
					if (imageView.getTag() != null && pos == Integer.parseInt(imageView.getTag().toString())) {
						imageView.setImageBitmap(result);
					} else if (imageView.getTag() == null) {
						imageView.setImageBitmap(result);
					}
				}
				// 非来自文件，即是远程图片
				if (!isFromFile) {
					// Remote results are passed to saveBmpToSd and get their file time refreshed;
					// because the file already exists, only the time actually changes.
					saveBmpToSd(result, fileName);
					updateFileTime(fileName);
				}
			} else {
				// 设置附加图片错误，若失败则设置错误图标
				if (errorResId != 0) {
					if (imageView.getTag() != null && pos == Integer.parseInt(imageView.getTag().toString())) {
						imageView.setImageResource(errorResId);
					} else if (imageView.getTag() == null) {
						imageView.setImageResource(errorResId);
					}
				}
			}
		}

		/**
		 * Returns the cached bitmap at once when the file is fresh. Example: a file 2 h old is
		 * read directly; one 30 h old triggers hasUpgrade, and if lengths differ it is deleted and
		 * downloaded again. It returns null when no cache file can be named.
		 */
		protected Bitmap doInBackground1(String... args) {
			Bitmap bitmap = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				if (file != null && file.exists()) {
					// 本地图片过期
					if (System.currentTimeMillis() - file.lastModified() > EXPIRED_TIME) {
						if (hasUpgrade()) { // 若本地的文件是不同于远程地址
							MyLog.debug(getClass(), "Clear expiredcache file : " + file.getPath());
							file.delete();
						} else {
							MyLog.debug(getClass(), "File:" + file.getPath() + " is newest file");
							bitmap = getBitmap();
							return bitmap;
						}
					} else {
						bitmap = getBitmap();
						return bitmap;
					}
				}
				if (file == null) {
					return bitmap;
				}
				// The file exists before the connection opens. Both failure paths below, a non-200
				// status or an exception, delete it so an empty file is never taken as a cached
				// image.
				file.createNewFile();// 创建文件
				MyLog.debug(getClass(), "file save path:" + file.getPath());
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				boolean flag = false;
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 获取网络响应流
					is = conn.getInputStream();
					// 输出文件流
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[IO_BUFFER_SIZE];
					int len = 0;
					// Copies the response to the file in 4 KB chunks until read returns -1.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					flag = true;
				}
				if (!flag) {// 文件存储不成功，删除文件
					file.delete();
				}
			} catch (Exception e) {
				MyLog.error(getClass(), "Download Image Error. url=" + url, e);
				// 清除缓存的文件
				if (file != null) {
					file.delete();
				}
			} finally {
				// Closes both streams whether the download succeeded, failed or threw.
				closeStream(fos, is);
			}
			// Reached even after a failed download, so the result comes from BitmapCache for a
			// missing file, and onPostExecute1 treats null as failure.
			return getBitmap();
		}
		
		private static void closeStream(FileOutputStream fos, InputStream is) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


		/**
		 * 根据file加载图片
		 * 
		 * @return
		 */
		private Bitmap getBitmap() {
			// BitmapCache decodes the image; it receives the file, the derived name, the cache
			// directory and whether the source is a local file.
			return BitmapCache.getInstance().getBitmap(isFromFile, file, fileName, getImageCacheDirectory());
		}

		public void exe() {
			// doInBackground1 runs through the shared AsyncTask instance, and its return value is
			// cast to Bitmap for onPostExecute1; onPreExecute and onError do nothing.
			AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(Object result) {

					onPostExecute1((Bitmap) result);
				}

				@Override
				public void onError(Exception result) {

				}
			
				@Override
				public Object doInBackground(Object... params) {
					
					return doInBackground1();
				}
			}, "");
		}

		/**
		 * 检测是否有网络图片有版本升级
		 * 
		 * @return true 有升级 false 没升级
		 */
		private boolean hasUpgrade() {
			// Sends a HEAD request with 5 s timeouts. It returns true only when Content-Length is
			// present and differs from the local file's length; a missing url, missing header or
			// any exception returns false and keeps the cached file.
			boolean flag = false;
			try {
				if (url == null) {
					return flag;
				}
				URL mUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				conn.setRequestMethod("HEAD");
				String contentLength = conn.getHeaderField("Content-Length");
				if (!StringUtils.isEmpty(contentLength)) {
					int len = Integer.valueOf(contentLength);
					if (len != file.length()) {
						// 升级
						flag = true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return flag;
		}
	}

	/**
	 * Orders files by ascending lastModified, oldest first, with equal times comparing as 0.
	 */
	static class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() > rhs.lastModified()) {
				return 1;
			} else if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
