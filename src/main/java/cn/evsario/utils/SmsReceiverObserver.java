/*
 * Watches the SMS inbox and forwards the newest inbox message's sender and body to registered
 * listeners. init creates the single instance and registers a content observer on the inbox URI;
 * getInstance returns null until init has run. Each change notification makes dumpSmsTable query
 * the newest inbox row and pass it to onReceive, which calls every attached listener in order.
 * attach, detach and dispatch share the listener list, and mIterator marks a dispatch in progress.
 */
package cn.evsario.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

public class SmsReceiverObserver {
	public final static int MESSAGE_TYPE_INBOX = 1;
	public static final Uri CONTENT_URI = Uri.parse("content://sms/inbox");//接收
	/**
	 * Column indexes into SMS_PROJECTION, read with Cursor.getString in dumpSmsTable.
	 */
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
	
	@SuppressLint("InlinedApi")
	static final String[] SMS_PROJECTION = new String[] {
        // Order must match COLUMN_ID, COLUMN_THREAD_ID etc, defined above.
        "_id",
        "thread_id",
        "address",
        "body",
        "date",
        "read",
        "type",
        "status",
        "locked",
        "error_code"
    };
	
	static final int DATE = 1;

	public interface OnSmsReceiverListener {
		public void onReceive(String address, String body);
	}
	
	public static final String THREAD_ID = "thread_id";
	
    public static final String DATE_SENT = "date_sent";
    
    public static final String SMS_DATE = "date";

	/**
	 * The ADDRESS column indicates the address of the other party.
	 */
	public static final String ADDRESS = "address";
	
	public static final String TYPE = "type";
	
    public static final String STATUS = "status";

    public static final String BODY = "body";
    
    public static final String READ = "read";
    
    public static final String LOCKED = "locked";
    
    public static final String ERROR_CODE = "error_code";
    
	private static SmsReceiverObserver sInstance;

	/**
	 * Non-null only while onReceive is looping, which lets detach remove through the iterator
	 * instead of changing the list under it.
	 */
	private Iterator<OnSmsReceiverListener> mIterator;

	private final ArrayList<OnSmsReceiverListener> mObservers;

	private final Context mContext;
	private ContentObserver mContentObserver;
	
	public static void init(Context context) {
		sInstance = new SmsReceiverObserver(context);
	}
	
	public static SmsReceiverObserver getInstance() {
		return sInstance;
	}
	
	@SuppressLint("NewApi")
	private SmsReceiverObserver(Context context) {
		mContext = context;
		mObservers = new ArrayList<OnSmsReceiverListener>();
		
		mContentObserver = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				dumpSmsTable(mContext);
			}
		};
	    // Registered with notifyForDescendants true, so changes on URIs below the inbox URI also
	    // trigger a reload.
	    context.getContentResolver().registerContentObserver(CONTENT_URI, true, mContentObserver);
	}
	
	public void attach(OnSmsReceiverListener observer) {
		mObservers.add(observer);
	}
	
	/**
	 * During a dispatch, removal goes through the active iterator, which removes the listener most
	 * recently notified; this branch serves a listener detaching itself from inside onReceive.
	 * Outside a dispatch, the given observer is removed from the list.
	 */
	public void detach(OnSmsReceiverListener observer) {
		if (mIterator != null) {
			mIterator.remove();
		} else {
			mObservers.remove(observer);
		}
	}
	
	public void onReceive(String address, String body) {
		mIterator = mObservers.iterator();
		try {
			while (mIterator.hasNext()) {
				mIterator.next().onReceive(address, body);
			}
		} finally {
			// Cleared in finally so that a listener exception does not leave detach using a stale
			// iterator.
			mIterator = null;
		}
	}
	
	@SuppressLint("NewApi")
	public void dumpSmsTable(Context context) {
		// Sorts newest row first and caps the result at one row, so the do-while runs at most once
		// per change.
		final String ORDER_BY = "_id DESC LIMIT 1";
		Cursor c = context.getContentResolver().query(CONTENT_URI,
				SMS_PROJECTION, "type=?",
				new String[] { String.valueOf(MESSAGE_TYPE_INBOX) }, ORDER_BY);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					String sender;
					String body;
					do {
						body = c.getString(COLUMN_SMS_BODY);
						sender = c.getString(COLUMN_SMS_ADDRESS);
						// Each notification rereads the newest row, so the same message can reach
						// listeners again if the inbox is notified more than once.
						onReceive(sender, body);
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}
	}
}
