/*
 * Loads images into views asynchronously. display builds a key from the uri and the target size,
 * and on a memory-cache hit it shows the bitmap at once. Otherwise it shows the loading image and
 * queues a task that downloads, downsamples in decode and caches the result. sPending holds the
 * latest key for each view, and a finished task touches the view only if that key is still
 * current, which keeps recycled rows from showing stale images. The cache, downloader, displayer
 * and pending map are static and shared; only the placeholder config belongs to each instance.
 */
package cn.evsario.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import cn.evsario.core.tool.AsyncTask;
import cn.evsario.utils.BitmapCache;
import cn.evsario.utils.IOUtils;
import cn.evsario.utils.bitmap.core.BitmapDisplayConfig;
import cn.evsario.utils.bitmap.core.IMemoryCache;
import cn.evsario.utils.bitmap.display.Displayer;
import cn.evsario.utils.bitmap.download.Downloader;

/**
 * 异步图片加载：先查内存缓存（与 BitmapCache 共用），没有则在后台下载、按目标大小解码后显示；
 * 加载中/加载失败时显示配置的图片。
 */
public class BitmapUtil {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so 30 seconds each.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/** 内存缓存，共用 BitmapCache 的 LRU */
	private static final IMemoryCache sMemoryCache = new IMemoryCache() {
		@Override
		public Bitmap get(String key) {
			// Delegates to the BitmapCache singleton, so display keys share one LRU and its byte
			// budget with the file keys from getBitmap.
			return BitmapCache.getInstance().get(key);
		}

		@Override
		public void put(String key, Bitmap bitmap) {
			BitmapCache.getInstance().put(key, bitmap);
		}

		@Override
		public void remove(String key) {
			BitmapCache.getInstance().remove(key);
		}

		@Override
		public void evictAll() {
			BitmapCache.getInstance().evictAll();
		}
	};

	/** 下载：http(s)/file 地址或本地路径 */
	private static final Downloader sDownloader = new Downloader() {
		@Override
		public byte[] download(String uri) {
			InputStream is = null;
			try {
				// A leading slash is read as a local file path; anything else, file: URLs
				// included, goes through URLConnection.
				if (uri.startsWith("/")) {
					is = new FileInputStream(uri);
				} else {
					java.net.URLConnection conn = new URL(uri).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// Any HTTP status other than 200 counts as a failure; non-HTTP connections
					// skip this check.
					if (conn instanceof HttpURLConnection
							&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					is = conn.getInputStream();
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				IOUtils.copy(is, bos);
				// The whole body is buffered in memory before it is decoded.
				return bos.toByteArray();
			} catch (Exception e) {
				// Every error, malformed URLs included, becomes null, which the task reports as a
				// failed load.
				e.printStackTrace();
				return null;
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
	};

	/** 显示：ImageView 设图片，其它 View 设背景 */
	private static final Displayer sDisplayer = new Displayer() {
		@Override
		public void loadCompletedisplay(View view, Bitmap bitmap, BitmapDisplayConfig config) {
			// The config is not consulted; both callbacks only set the bitmap.
			setBitmap(view, bitmap);
		}

		@Override
		public void loadFailDisplay(View view, Bitmap bitmap) {
			setBitmap(view, bitmap);
		}
	};

	/** 每个 View 最后一次请求的地址，防止列表复用时显示错图 */
	private static final Map<View, String> sPending = new WeakHashMap<View, String>();

	private final Context mContext;

	private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();

	private BitmapUtil(Context context) {
		// Keeps the application context when there is one, so the loader does not hold on to an
		// activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static BitmapUtil create(Context context) {
		return new BitmapUtil(context);
	}

	/**
	 * 加载中显示的图片
	 */
	public BitmapUtil configLoadingImage(int resId) {
		// Decoded once here and then reused by every display call on this instance.
		mConfig.setLoadingBitmap(decodeResource(resId));
		return this;
	}

	/**
	 * 加载失败显示的图片
	 */
	public BitmapUtil configLoadfailImage(int resId) {
		mConfig.setLoadfailBitmap(decodeResource(resId));
		return this;
	}

	public void display(View view, String uri) {
		display(view, uri, mConfig);
	}

	/**
	 * 按指定宽高显示
	 */
	public void display(View view, String uri, int width, int height) {
		// A fresh config for each call so that the size does not change the instance config; the
		// placeholder bitmaps are shared by reference.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingBitmap(mConfig.getLoadingBitmap());
		config.setLoadfailBitmap(mConfig.getLoadfailBitmap());
		config.setBitmapWidth(width);
		config.setBitmapHeight(height);
		display(view, uri, config);
	}

	private void display(final View view, final String uri, final BitmapDisplayConfig config) {
		if (view == null) {
			return;
		}
		// An empty or null uri shows the failure image at once and skips the cache, the pending
		// map and the download.
		if (TextUtils.isEmpty(uri)) {
			sDisplayer.loadFailDisplay(view, config.getLoadfailBitmap());
			return;
		}
		// The size is part of the key, so the same uri requested at 100x100 and at 200x200 is
		// cached twice, as "a#100x100" and "a#200x200".
		final String key = uri + "#" + config.getBitmapWidth() + "x" + config.getBitmapHeight();
		Bitmap cached = sMemoryCache.get(key);
		// Recorded before the cache check so that a hit also supersedes any task still running for
		// this view.
		sPending.put(view, key);
		if (cached != null) {
			sDisplayer.loadCompletedisplay(view, cached, config);
			return;
		}
		// Shown immediately; setBitmap ignores a null placeholder and leaves the view as it was.
		setBitmap(view, config.getLoadingBitmap());
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... args) {
				// Download and decode both happen inside doInBackground, and a successful bitmap
				// is cached before onPostExecute runs.
				byte[] data = sDownloader.download(uri);
				Bitmap bitmap = data != null ? decode(data, config.getBitmapWidth(),
						config.getBitmapHeight()) : null;
				if (bitmap != null) {
					// Cached even if the view has since moved on, so a later request for the same
					// key hits memory.
					sMemoryCache.put(key, bitmap);
				}
				return bitmap;
			}

			@Override
			public void onPostExecute(Object result) {
				// Discards the result when the view has since asked for another key, e.g. a
				// recycled row now showing a different uri.
				if (!key.equals(sPending.get(view))) {
					return;
				}
				// Removed so that the entry does not outlive the finished request.
				sPending.remove(view);
				if (result != null) {
					sDisplayer.loadCompletedisplay(view, (Bitmap) result, config);
				} else {
					sDisplayer.loadFailDisplay(view, config.getLoadfailBitmap());
				}
			}

			@Override
			public void onError(Exception e) {
				// Same guard as onPostExecute, so a stale failure cannot replace a newer image.
				if (key.equals(sPending.get(view))) {
					sPending.remove(view);
					sDisplayer.loadFailDisplay(view, config.getLoadfailBitmap());
				}
			}
		});
	}

	private Bitmap decodeResource(int resId) {
		// Resource id 0 means no placeholder and gives null.
		return resId != 0 ? BitmapFactory.decodeResource(mContext.getResources(), resId) : null;
	}

	/**
	 * 按目标宽高（0 为不限）缩小采样解码
	 */
	private static Bitmap decode(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Unless both targets are positive, the image is decoded at full size.
		if (reqWidth > 0 && reqHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int inSampleSize = 1;
			// Example: a 1000x800 image for 200x200 doubles to 4, since at 8 the width 1000/8 =
			// 125 is below 200, giving a 250x200 bitmap.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
		}
		// Null when the bytes cannot be decoded as an image.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static void setBitmap(View view, Bitmap bitmap) {
		// A null bitmap leaves the view unchanged, so a missing placeholder never clears an image
		// already shown.
		if (bitmap == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			// Views other than ImageView get the bitmap as their background.
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
