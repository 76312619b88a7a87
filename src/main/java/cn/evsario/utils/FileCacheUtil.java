/*
 * Keeps copies of remote files in the app's private files directory, each named from the MD5 of
 * its URL plus the URL's extension, and reads them back as GBK-encoded Properties. getLocalFile
 * returns the cached copy; when none exists it returns null and starts a FileCacheTask that runs
 * save in the background. save and existsFile treat a copy as current unless it is at least
 * EXPIRED_TIME old and hasUpgrade's HEAD request reports a different length and a newer
 * modification time. copyAssertFileToCacheDir seeds the cache from an asset when no current copy
 * exists.
 */
package cn.evsario.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public final class FileCacheUtil {
	/**
	 * One day in milliseconds; a cached file younger than this is never checked against the
	 * server.
	 */
	private static final int EXPIRED_TIME = 24 * 60 * 60 * 1000;

	/**
	 * Connect timeout in milliseconds for the download in save.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * 
	 * <p>
	 * 读取本地文件
	 * <p>
	 * 
	 * @param context
	 * @param urlString
	 * @return
	 */
	@SuppressLint("NewApi")
    public static Properties getLocalFile(Context context, String urlString) {
		try {
			String fileName = convertUrlToFileName(urlString);
			File cacheFileTmp = context.getFilesDir();
			File file = new File(cacheFileTmp, fileName);
			// A missing file starts a background download and returns null now, so a later call
			// can find it. An existing but unreadable file also gives null and starts no download.
			if (file.exists()) {
				try {
					Properties properties = new Properties();
					properties.load(new InputStreamReader(new FileInputStream(file), "GBK"));
					return properties;
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.error(FileCacheUtil.class, "open File " + cacheFileTmp.getPath() + "/" + fileName + " error.", e);
				}
			} else {
				MyLog.info(FileCacheUtil.class, "urlString is not exist for a File");
				FileCacheTask task = new FileCacheTask(context, urlString);
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * <p>
	 * 从远程获取数据
	 * <p>
	 * 
	 * @param context
	 * @param urlString
	 */
	public static void saveRemoteFile(Context context, String urlString) {
		FileCacheTask task = new FileCacheTask(context, urlString);
		task.execute();
	}

	/**
	 * <p>
	 * 从Assert文件复制到用户的缓存目录下
	 * <p>
	 * 
	 * @param context
	 * @param urlString 文件的URLString
	 * @param assertFileName assert文件的文件名
	 */
	public static void copyAssertFileToCacheDir(Context context, String urlString, String assertFileName) {
		AssetManager assetManager = context.getAssets();

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			// 如果存在已经来自远程的文件，就不做操作
			if (existsFile(context, urlString)) {
				return;
			}
			String fileName = convertUrlToFileName(urlString);
			inputStream = assetManager.open(assertFileName);
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			final int bufferSize = 4096;
			byte[] buffer = new byte[bufferSize];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * <p>
	 * 判断指定的存放服务器端文件是否存在
	 * <p>
	 * 
	 * @param context
	 * @param urlString 服务器端的文件的URLString
	 * @return true如果本地文件存在，false如果不存在
	 */
	public static boolean existsFile(Context context, String urlString) {
		// 获取相应的文件名称并在系统默认配置目录中查找；
		File cacheFileTmp = context.getFilesDir();
		String fileName = convertUrlToFileName(urlString);
		File file = new File(cacheFileTmp, fileName);
		// An empty file counts as missing.
		if (file.exists() && file.length() != 0 && !hasUpgrade(urlString, file)) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * 从远程获取数据并保存在本地
	 * <p>
	 * 
	 * @param context
	 * @param urlString
	 */
	public static boolean save(Context context, String urlString) {
		boolean getFlag = false;
		FileOutputStream outStream = null;
		InputStream inputStream = null;
		File file = null;
		try {
			// 在应用的files目录下创建本地文件
			String fileName = convertUrlToFileName(urlString);
			File cacheFileTmp = context.getFilesDir();
			file = new File(cacheFileTmp, fileName);
			// A current file is reported as success with no download; only a file that hasUpgrade
			// flags is deleted and fetched again.
			if (file.exists()) {
				if (hasUpgrade(urlString, file)) {
					file.delete();
				} else {
					return true;
				}
			}
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// 远程获取数据
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Only HTTP 200 is accepted; any other status leaves getFlag false, and the file
			// opened above is deleted below.
			if (conn != null && conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();
				final int bufferSize = 4096;
				byte[] buffer = new byte[bufferSize];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				getFlag = true;
			}
			if (!getFlag) {
				file.delete();
			}
			// Resetting the modification time restarts the EXPIRED_TIME window that hasUpgrade
			// measures from.
			updateFileTime(file);
		} catch (Exception e) {
			// Any failure, including one partway through the copy, removes the partial file so
			// that later existence checks do not find truncated data.
			closeStream(outStream, inputStream);
			Log.d(FileCacheUtil.class.toString(), "saveRemoteFile Error.", e);
			if (file != null) {
				file.delete();
			}
			return false;
		} finally {
			closeStream(outStream, inputStream);
		}
		return getFlag;
	}

	private static void closeStream(FileOutputStream outStream, InputStream inputStream) {
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void updateFileTime(File file) {
		if (file != null) {
			long newModifiedTime = System.currentTimeMillis();
			file.setLastModified(newModifiedTime);
		}
	}

	public static boolean hasUpgrade(String url, File existFile) {
		boolean hasupgrade = false;
		try {
			long curSysTime = System.currentTimeMillis();
			long secSys = curSysTime - existFile.lastModified();
			// The HEAD request is made only once the file is at least a day old. getLastModified
			// returns 0 when the header is absent, which keeps the result false.
			if (secSys >= EXPIRED_TIME) {
				URL mUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
				conn.setRequestMethod("HEAD");
				String contentLength = conn.getHeaderField("Content-Length");
				long lastModified = conn.getLastModified();
				if (!StringUtils.isEmpty(contentLength)) {
					int len = Integer.valueOf(contentLength);
					// An upgrade needs both a different Content-Length and a newer Last-Modified
					// time. Any failure in parsing or in the connection is caught and leaves the
					// result false.
					if (len != existFile.length() && lastModified > existFile.lastModified()) {
						hasupgrade = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasupgrade;
	}

	/**
	 * <p>
	 * 将URLString转换成Android系统的文件名称
	 * <p>
	 * 
	 * @param url
	 * @return 处理成Android文件名称
	 */
	private static String convertUrlToFileName(String url) {
		// The extension runs from the last dot to the end, dot included, so a URL ending in
		// config.properties yields the MD5 result followed by .properties. A URL without a dot, or
		// a failing MD5 call, gives null.
		if (url.contains(".")) {
			String hou = url.substring(url.lastIndexOf("."));
			try {
				return MD5.encryptMD5(url) + hou;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 异步任务下载文件
	 */
	static class FileCacheTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String urlStr;

		public FileCacheTask(Context context, String urlStr) {
			this.context = context;
			this.urlStr = urlStr;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs save off the main thread; its boolean result is not passed back.
			save(context, urlStr);
			return null;
		}
	}
}
