/*
 * Stand-in for the phone's SMS inbox (Android's telephony provider behind content://sms) under
 * Robolectric: a ContentProvider for the authority "sms" holding the rows cn.evsario.utils.SmsReceiverObserver
 * reads (_id, thread_id, address, body, date, read, type, status, locked, error_code) in an in-memory
 * SQLite table. deliver() inserts an incoming message and notifies content://sms/inbox/<id>, which fires
 * the app's observer on content://sms/inbox; install() makes every SMS code the WePi stand-in sends
 * arrive there on the main looper.
 */
package wepi.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class SmsInbox {

	public static final String AUTHORITY = "sms";
	public static final Uri INBOX = Uri.parse("content://sms/inbox");
	/** Telephony.Sms.MESSAGE_TYPE_INBOX */
	private static final int TYPE_INBOX = 1;

	private SmsInbox() {
	}

	/** The provider registered for content://sms (content://sms/inbox = the rows of type 1). */
	public static class Provider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 0,"
					+ " address TEXT, body TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
					+ " type INTEGER DEFAULT 1, status INTEGER DEFAULT -1, locked INTEGER DEFAULT 0,"
					+ " error_code INTEGER DEFAULT 0)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return db.query("sms", projection, select(uri, selection), selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			if (isInbox(uri)) {
				row.put("type", TYPE_INBOX);
			}
			long id = db.insert("sms", null, row);
			Uri rowUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			int n = db.update("sms", values, select(uri, selection), selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			int n = db.delete("sms", select(uri, selection), selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public String getType(Uri uri) {
			// Always the directory type, even for a single row. Android's SMS provider answers
			// vnd.android.cursor.item/sms for those.
			return "vnd.android.cursor.dir/sms";
		}

		private static boolean isInbox(Uri uri) {
			return uri.getPathSegments().size() > 0 && "inbox".equals(uri.getPathSegments().get(0));
		}

		private static String select(Uri uri, String selection) {
			String where = selection;
			if (isInbox(uri)) {
				where = "type=" + TYPE_INBOX + (selection == null ? "" : " AND (" + selection + ")");
			}
			return where;
		}
	}

	/** Registers the provider for "sms" (call in each test, after Robolectric's reset). */
	public static void register() {
		Robolectric.setupContentProvider(Provider.class, AUTHORITY);
	}

	/** An SMS arrives: inserts the inbox row and notifies the observers of content://sms/inbox. */
	public static Uri deliver(Context context, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		values.put("read", 0);
		return context.getContentResolver().insert(INBOX, values);
	}

	/** Registers the provider and delivers each SMS the backend sends to the app's inbox on the main looper. */
	public static void install(WePiBackend backend) {
		register();
		final Context context = RuntimeEnvironment.getApplication();
		final Handler main = new Handler(Looper.getMainLooper());
		backend.setSmsListener(new WePiBackend.SmsListener() {
			@Override
			public void onSms(String phone, final String body) {
				main.post(new Runnable() {
					@Override
					public void run() {
						deliver(context, WePiBackend.SMS_SENDER, body);
					}
				});
			}
		});
	}
}
