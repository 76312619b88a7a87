/*
 * Watches the system SMS provider and passes the newest inbox message to registered listeners.
 * init builds the single instance and registers a ContentObserver on Telephony.Sms.CONTENT_URI.
 * Any change there calls dumpSmsTable, which reads the latest inbox row and hands its address and
 * body to onReceive, which notifies each attached listener in order. getInstance returns null
 * until init has run.
 */
package cn.evsario.wifi.account.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 短信验证
 */
public class SmsReceiverObserver {
	private static SmsReceiverObserver sInstance;
	// 数据库查询的列名 （短信）
	static final String[] SMS_PROJECTION = new String[] { "_id", "thread_id", // 0,1
			"address", // 2
			"body", // 3
			"date", // 4
			"read", // 5
			"type", // 6
			"status", // 7
			"locked", // 8
			"error_code", // 9

	};
	static final int DATE = 1;
	


	static final int COLUMN_ID = 0;
	static final int COLUMN_THREAD_ID = 1;
	static final int COLUMN_SMS_ADDRESS = 2;
	static final int COLUMN_SMS_BODY = 3;
	static final int COLUMN_SMS_DATE = 4;
	static final int COLUMN_SMS_READ = 5;
	static final int COLUMN_SMS_TYPE = 6;
	static final int COLUMN_SMS_STATUS = 7;

	static final int COLUMN_SMS_LOCKED = 8;
	static final int COLUMN_SMS_ERROR_CODE = 9;

	private final Context mContext;
	private ContentObserver mContentObserver;
	private final ArrayList<OnSmsReceiverListener> mObservers;
	private Iterator<OnSmsReceiverListener> mIterator;

	public static void init(Context context) {
		sInstance = new SmsReceiverObserver(context);
	}

	public static SmsReceiverObserver getInstance() {
		return sInstance;
	}

	private SmsReceiverObserver(Context context) {
		mContext = context;
		mObservers = new ArrayList<OnSmsReceiverListener>();
		// A null Handler means onChange is not posted through a Handler, so listeners should not
		// assume they run on the main thread.
		mContentObserver = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				dumpSmsTable(mContext);
			}

		};
		// notifyForDescendants is true, so a change under any sub-URI of the SMS provider also
		// triggers a read.
		mContext.getContentResolver().registerContentObserver(
				Telephony.Sms.CONTENT_URI, true, mContentObserver);
	}

	public void attach(OnSmsReceiverListener observer) {
		mObservers.add(observer);

	}

	public void detach(OnSmsReceiverListener observer) {
		// While onReceive is dispatching, removal goes through the live iterator and drops the
		// listener notified last, so a listener can detach itself from its own callback without a
		// ConcurrentModificationException.
		if (mIterator != null) {
			mIterator.remove();
		} else {
			mObservers.remove(observer);
		}

	}

	public void onReceive(String phone, String message) {
		mIterator = mObservers.iterator();
		try {
			while (mIterator.hasNext()) {
				mIterator.next().onReceive(phone, message);
			}
		} finally {
			mIterator = null;
		}

	}

	/**
	 * 读取短信表 message 消息
	 */
	public void dumpSmsTable(Context context) {

		// Sorting by _id descending with LIMIT 1 returns only the newest inbox message, so the
		// loop below runs at most once.
		Cursor c = context.getContentResolver().query(Telephony.Sms.CONTENT_URI,
				SMS_PROJECTION, "type=?",
				new String[] { String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX) }, // 收件箱message
				"_id DESC LIMIT 1");

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						String message = c.getString(COLUMN_SMS_BODY);
						onReceive(c.getString(COLUMN_SMS_ADDRESS), message);
					} while (c.moveToNext());
					c.close();
				}
			} catch (Throwable error) {
				c.close();
				throw error;
			}
		}
		if (c != null) {
			c.close();
		}
	}

	public interface OnSmsReceiverListener {
		public abstract void onReceive(String phone, String message);

	}
}
