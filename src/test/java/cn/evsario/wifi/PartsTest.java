/*
 * Tests three app parts that sit outside the screens. BdLocationService is given a last known GPS
 * fix and must send exactly one local broadcast carrying it. ImageCacheUtil must fetch a PNG from
 * the backend, show it at the requested size and keep it on disk, or show the error image for an
 * unknown address. A small BaseDao over an SQLite table is registered in DaoFactory and exercised
 * through it. The location and image checks run or poll the main looper, because those parts
 * deliver their results through it.
 */
package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import cn.evsario.core.service.BdLocationService;
import cn.evsario.core.tool.MD5;
import cn.evsario.utils.ImageCacheUtil;
import cn.evsario.wifi.config.Config;
import cn.mellerex.wepi.mclient.dao.BaseDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DatabaseManager;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/** J35–J37: location broadcast, the image cache, the DAO on SQLite. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@Test
	public void locationFromThePhoneIsBroadcast() {
		// Latitude 31.2304 and longitude 121.4737 become the GPS provider's last known location.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		LocationManager lm = (LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		final List<Intent> located = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(Phone.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				located.add(intent);
			}
		}, new IntentFilter(BdLocationService.ACTION_LOCATED));

		// LocalBroadcastManager delivers through a handler on the main looper, so nothing arrives
		// until Phone.run drives it for 100 ms.
		BdLocationService.getInstance(Phone.app(), true).location();
		Phone.run(100);

		// Expects exactly one broadcast. geox carries the longitude and geoy the latitude, each
		// compared within 1e-9.
		assertEquals(1, located.size());
		assertEquals(121.4737, located.get(0).getDoubleExtra("geox", 0), 1e-9);
		assertEquals(31.2304, located.get(0).getDoubleExtra("geoy", 0), 1e-9);
	}

	@Test
	public void remoteImageIsShownScaledAndKeptInTheCache() throws Exception {
		// Reports 100000 blocks, 90000 of them free and available, for the SD root directory. This
		// makes free-space queries on it answer with nonzero values under Robolectric.
		ShadowStatFs.registerStats(Config.SD_ROOT_DIR, 100000, 90000, 90000);
		BufferedImage png = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		// The file name, and so the URL, changes every run. A cache file left by an earlier run
		// therefore has a different name.
		String url = StandInApplication.backend.putImage("thumb-" + System.nanoTime() + ".png", bytes.toByteArray());

		final ImageView view = new ImageView(Phone.app());
		// Asks for 32×24, half of 64×48 in each dimension. pic_wifi_no is the drawable expected on
		// failure below.
		ImageCacheUtil.loadImage(view, R.drawable.pic_wifi0, R.drawable.pic_wifi_no, 32, 24, url, 0);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls until a bitmap drawable of width 32 is shown, not just a resource
				// drawable.
				return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 32;
			}
		}, 10000));
		assertEquals(24, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
		// The cache file is named by the MD5 of the URL plus .png, inside CACHE_IMG_DIR.
		assertTrue(new File(Config.CACHE_IMG_DIR, MD5.digestByMd5(url) + ".png").length() > 0);

		// an address the image server does not know: the error image
		final ImageView missing = new ImageView(Phone.app());
		ImageCacheUtil.loadImage(missing, R.drawable.pic_wifi0, R.drawable.pic_wifi_no, 32, 24, url + ".none.png", 0);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getCreatedFromResId tells which resource the shown drawable came from.
				return shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.pic_wifi_no;
			}
		}, 10000));
	}

	/** A record of the WiFi log table: what a DAO of the app would keep. */
	static class LogRecord extends BaseModel {
		int id;
		String ssid;
		String msg;
	}

	/**
	 * Maps LogRecord onto wifi_log. Ids come from SQLite's autoincrement, so save ignores r.id,
	 * while update and delete match on it.
	 */
	static class LogDao extends BaseDao<LogRecord> {
		LogDao(DatabaseManager dbManager) {
			super(dbManager);
		}

		@Override
		protected String getTableName() {
			return "wifi_log";
		}

		@Override
		public long save(LogRecord r) {
			ContentValues values = new ContentValues();
			values.put("ssid", r.ssid);
			values.put("msg", r.msg);
			// insert returns the new row id. With an INTEGER PRIMARY KEY AUTOINCREMENT column,
			// that row id is the id column.
			return insert(getTableName(), null, values);
		}

		@Override
		public int update(LogRecord r) {
			ContentValues values = new ContentValues();
			values.put("msg", r.msg);
			// Only msg changes; ssid keeps its stored value.
			return update(getTableName(), values, "id = ?", new String[] {String.valueOf(r.id)});
		}

		@Override
		public int delete(int... id) {
			// Only the first id passed is used.
			return delete(getTableName(), "id = ?", new String[] {String.valueOf(id[0])});
		}

		@Override
		public LogRecord queryById(int id) {
			Cursor c = query("select id, ssid, msg from wifi_log where id = ?", new String[] {String.valueOf(id)});
			try {
				// Returns null when no row matches. The finally block closes the cursor and then
				// calls the DAO's close(), even if reading throws.
				return c.moveToFirst() ? read(c) : null;
			} finally {
				c.close();
				close();
			}
		}

		@Override
		public List<LogRecord> queryList() {
			List<LogRecord> list = new ArrayList<LogRecord>();
			// Ordering by id makes the list follow insert order, so get(1) in the test is the
			// second saved record.
			Cursor c = query("select id, ssid, msg from wifi_log order by id", null);
			while (c.moveToNext()) {
				list.add(read(c));
			}
			c.close();
			close();
			return list;
		}

		/**
		 * Column positions 0 to 2 follow the select list of both queries.
		 */
		private static LogRecord read(Cursor c) {
			LogRecord r = new LogRecord();
			r.id = c.getInt(0);
			r.ssid = c.getString(1);
			r.msg = c.getString(2);
			return r;
		}
	}

	@Test
	public void daoInsertsAndQueriesThroughTheFactory() {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(Phone.app(), "wepi_parts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs on the first open of wepi_parts.db. onUpgrade stays empty because only
				// version 1 exists.
				db.execSQL("create table wifi_log (id integer primary key autoincrement, ssid text, msg text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// The factory is keyed by record class. getDao's result needs an unchecked cast to
		// BaseDao<LogRecord>.
		DaoFactory.getInstance().initDao(LogRecord.class, new LogDao(new DatabaseManager(helper)));
		@SuppressWarnings("unchecked")
		BaseDao<LogRecord> dao = DaoFactory.getInstance().getDao(LogRecord.class);

		LogRecord first = new LogRecord();
		first.ssid = "Mellerex";
		first.msg = "it's online";
		LogRecord second = new LogRecord();
		second.ssid = "114 Free";
		second.msg = "认证失败";
		// The first record's id is kept to read it back below.
		long id = dao.save(first);
		dao.save(second);

		assertEquals(2, dao.getCount());
		LogRecord read = dao.queryById((int) id);
		assertNotNull(read);
		assertEquals("it's online", read.msg);
		assertEquals("114 Free", dao.queryList().get(1).ssid);
		// The test expects the page with arguments (1, 1) to start at the second saved row.
		Cursor page = dao.getPageData(1, 1);
		assertTrue(page.moveToFirst());
		assertEquals("认证失败", page.getString(page.getColumnIndex("msg")));
		page.close();
	}
}
