package cn.evsario.wifi.connection.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is an internal class for scanning WiFi and providing result via
 * SearchWifiListener
 */
public class WiFiScanner {

    /**
     * Timeout of the WiFi scans, measured in seconds
     */
    private static final int WIFI_SEARCH_TIMEOUT = 20;

    private Context mContext;

    private WifiManager mWifiManager;

    private SearchWifiListener mSearchWifiListener;

    private boolean mIsWifiScanCompleted;

    private Lock mLock;

    private Condition mCondition;

    private WiFiScanReceiver mWifiReceiver;

    public enum ErrorType {
        SEARCH_WIFI_TIMEOUT, NO_WIFI_FOUND, NONE;
    }

    public WiFiScanner(Context context, SearchWifiListener listener) {
        mIsWifiScanCompleted = false;
        mContext = context;
        mSearchWifiListener = listener;
        mLock = new ReentrantLock();
        mCondition = mLock.newCondition();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiReceiver = new WiFiScanReceiver();
    }

    /**
     * Runs the scan on its own thread, because it blocks for up to the timeout while waiting for
     * the broadcast. Listener callbacks may arrive on either this thread or the receiver's thread.
     */
    public void search() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(WiFiScanner.class.getName());
                if (!mWifiManager.isWifiEnabled()) {
                    mWifiManager.setWifiEnabled(true);
                }


                try {
                    // The lock is taken and the flag reset before the receiver is registered, so a
                    // result delivered right away waits for the await and its signal is not lost;
                    // await releases the lock, which lets the receiver take it and signal.
                    mLock.lock();
                    mIsWifiScanCompleted = false;
                    mContext.registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    /** Start scanning */
                    mWifiManager.startScan(); /// 需要 BroadcastReceiver

                    /** Set the timeout for scanning */

                    mCondition.await(WIFI_SEARCH_TIMEOUT, TimeUnit.SECONDS);
                    // The flag separates a real signal from the timeout expiring.
                    if (!mIsWifiScanCompleted) {
                        mSearchWifiListener.onSearchWifiFailed(ErrorType.SEARCH_WIFI_TIMEOUT);
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        mContext.unregisterReceiver(mWifiReceiver);
                    } catch (Exception e) {}
                }
                // Unlock runs after the finally block, so the lock is released on both the
                // interrupted path and the normal path.
                mLock.unlock();
            }
        }).start();

    }

    /**
     * WiFiScanReceiver is a broadcast receiver for listening to the Wifi_Scan_Results event,
     * which will be triggered after the android WiFi scanner completes the WiFi scanning,
     * at this time, WiFiScanReceiver receives this event and then it returns the final scan
     * result to the SearchWifiListener.
     */
    protected class WiFiScanReceiver extends BroadcastReceiver {

        public WiFiScanReceiver() {
            super();
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            List<String> ssidResults = new ArrayList<String>();
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            for (ScanResult result : scanResults) {
                // Strips one leading and one trailing double quote, which the platform puts around
                // SSIDs.
                String pureSSID = result.SSID.replaceAll("^\"|\"$", "");
                ssidResults.add(pureSSID);
            }

            // Results go to the listener before the waiting thread is woken, so the timeout check
            // then sees the scan as completed.
            if (ssidResults.isEmpty()) {
                mSearchWifiListener.onSearchWifiFailed(ErrorType.NO_WIFI_FOUND);
            } else {
                mSearchWifiListener.onSearchWifiSuccess(ssidResults);
            }
            mLock.lock();
            mIsWifiScanCompleted = true;
            mCondition.signalAll();
            mLock.unlock();
        }
    }

    /**
     * SearchWifiListener returns the result of scanning the WiFi via search() method
     */
    public interface SearchWifiListener {
        public void onSearchWifiSuccess(List<String> ssids);

        public void onSearchWifiFailed(ErrorType type);
    }

}
