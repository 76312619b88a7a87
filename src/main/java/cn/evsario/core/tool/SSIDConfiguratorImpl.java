/*
 * Keeps a set of known Wi-Fi SSIDs in memory, backed by the text file wifi_ssid_code.cfg in the
 * app's private files directory. That file is seeded from the bundled asset cfg/ssid.cfg and later
 * replaced by lists fetched from a remote service. match and match(List) reload the file into a
 * soft-referenced set whenever that set is absent or has been cleared, while matcheList only reads
 * whatever set is present. readFromServer runs in the background: it writes a new list through
 * swapCfgFile, reloads it with loadCfgFile, and records the list version and fetch time in
 * preferences, which reloadForExpired uses to fetch again after 24 hours. A separate map of public
 * networks, keyed by a shortened MAC, serves matchCommonwifiByMacOrSsid.
 */
package cn.evsario.core.tool;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.annotation.Inject;
import cn.evsario.core.model.vo.WifiCommonSsidResult;
import cn.evsario.core.model.vo.WifiSsidRequest;
import cn.evsario.core.model.vo.WifiSsidResult;
import cn.evsario.utils.IOUtils;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.connection.controller.WiFiConnectionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SSIDConfiguratorImpl implements SSIDConfigurator {

    private final static String TAG = SSIDConfiguratorImpl.class.getSimpleName();
    private final static String CFG_DEFAULT_CHARSET = "UTF-8";
    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private final static long  SSID_EXPIRED_TIME = 24L*60L*60L*1000L;
    /**
     * A soft reference lets the set be reclaimed under memory pressure; a cleared reference counts
     * as expired, so the next match reloads the file.
     */
    private SoftReference<Set<String>> cachedRef;
    private final Context mContext;
    @Inject
    WiFiConnectionManager wcm;
    /**
     * mac (colons removed, upper case, last two chars dropped) , WifiCommonSsidResult
     */
    private HashMap<String,WifiCommonSsidResult> wifiCommonSsidCacheRef=new HashMap<>();
    /**
     * Held while loadCfgFile rebuilds the set and while swapCfgFile renames and rewrites the file,
     * so a set rebuild and a file swap never run at the same time.
     */
    private Object locker = new Object();//读写锁

    /**
     * Only the context is kept here, for fixMissingDefaultWiFiCfg; the SSID set is filled when
     * match first finds it expired.
     */
    public SSIDConfiguratorImpl(Context context) {
        mContext = context;
        initCachedRef();
    }

    private void initCachedRef() {
        if(cachedRef != null){
            Set<String> ssidSet = new CopyOnWriteArraySet<>();
            ssidSet.add(Config.WIFI_SPEC_SSID);
            cachedRef = new SoftReference<>(ssidSet);
        }
    }

    @Override
    public boolean isExpired() {
        return cachedRef == null || cachedRef.get() == null;
    }

    @Override
    public boolean loadCfgFile() {
        boolean isOk = false;
        File cfgFile = syncCfgFile();
        WePiApplication appContext = WePiApplication.getInstance();
        // The stored list version is copied into Config.WIFI_SSID_VER on every load, so the next
        // readFromServer sends it; the value is 0 when none was saved.
        Config.WIFI_SSID_VER = BaseSharedPreferences.getInstance(appContext).getInt("FREE_WIFI_SSID_VER", 0);
        if(cfgFile.exists()){
            BufferedReader fileReader = null;
            try {
                Log.d(TAG, "开始读取ssid配置文件: "+cfgFile);
                fileReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(cfgFile), CFG_DEFAULT_CHARSET));
                List<String> allSSID = new ArrayList<String>();
                String currentLine = null;
                while( (currentLine = fileReader.readLine()) != null ){
                    // Lines are trimmed but blank lines are kept, so a blank line puts an empty
                    // string into the set.
                    allSSID.add(currentLine.trim());
                }
                // An empty file still yields a set holding Config.WIFI_SPEC_SSID.
                if (allSSID.size() == 0){
                    allSSID.add(Config.WIFI_SPEC_SSID);
                }

                synchronized (locker) {
                    // When the soft-referenced set is still alive, it is cleared and refilled in
                    // place. Otherwise a new CopyOnWriteArraySet is wrapped; its copy-on-write
                    // writes let concurrent contains calls run during a refill.
                    if (cachedRef == null || cachedRef.get() == null) {
                        cachedRef = new SoftReference<Set<String>>(new CopyOnWriteArraySet(allSSID));
                    } else {
                        Set<String> ssidSet = cachedRef.get();
                        ssidSet.clear();
                        ssidSet.addAll(allSSID);
                    }
                }
                isOk = true;
            } catch (Exception e) {
                Log.e(TAG, "读取ssid配置文件出错");
            } finally {
                IOUtils.closeQuietly(fileReader);
            }
        } else {
            isOk = false;
        }

        return isOk;
    }

    @Override
    public File syncCfgFile() {

        File result = null;
        Context appContext = WePiApplication.getInstance().getApplicationContext();
        File fileDir = appContext.getFilesDir();
        File cfgFile = new File(fileDir, "wifi_ssid_code.cfg");

        if (cfgFile.exists() && cfgFile.length() > 0) {
            result = cfgFile;
        } else {
            if (!cfgFile.exists() || (cfgFile.exists() && cfgFile.length() == 0)) {
                initCfgFile();
                cfgFile = new File(fileDir, "wifi_ssid_code.cfg");
            }
            result = cfgFile;
        }

        return result;
    }

    @Override
    public boolean initCfgFile() {
        boolean isOk = false;
        WePiApplication appContext = WePiApplication.getInstance();
        InputStream cfgInputStream = null;
        FileOutputStream cfgOutputStream = null;
        long lostSize = 0;

        // This path is used by the finally block only if the line below throws before filePath is
        // reassigned.
        String filePath = "/data/data/cn.evsario.wifi/files";
        try {
            filePath = appContext.getFilesDir().getAbsolutePath();
            cfgInputStream = appContext.getAssets().open("cfg/ssid.cfg");
            cfgOutputStream = appContext.openFileOutput("wifi_ssid_code.cfg",  Context.MODE_PRIVATE);

            // The byte count is kept for the finally block, which passes it with the file to
            // IOUtils.deleteSizeLostFile; it stays 0 when the copy throws.
            lostSize = IOUtils.copy(cfgInputStream, cfgOutputStream);
            cfgOutputStream.flush();
            isOk = true;
        } catch (IOException e) {
            Log.w(TAG, "从asserts目录拷贝到files目录出错", e);
        } finally {
            IOUtils.closeQuietly(cfgInputStream);
            IOUtils.closeQuietly(cfgOutputStream);
            String fileName = "wifi_ssid_code.cfg";
            File cfgFile = new File(filePath, fileName);
            IOUtils.deleteSizeLostFile(lostSize, cfgFile);
        }

        return isOk;
    }

    @Override
    public boolean match(String detectedSSID) {
        loadForEmpty();
        return cachedRef!=null && cachedRef.get() != null && cachedRef.get().contains(detectedSSID);
    }

    private void loadForEmpty() {
        if (isExpired()) {
            loadCfgFile();
        }
    }

    @Override
    public boolean match(List<String> detectedSSIDList) {
        boolean isOk = false;
        for (String detected : detectedSSIDList) {
            isOk = match(detected);
            if(isOk){
                break;
            }
        }
        return isOk;
    }

    @Override
    public boolean swapCfgFile(List<String> ssidList) {
        boolean isOk = false;
        WePiApplication appContext = WePiApplication.getInstance();
        if(appContext == null){
            return isOk;
        }

        synchronized (locker) {
            File fileDir = appContext.getFilesDir();
            File cfgFile = new File(fileDir, "wifi_ssid_code.cfg");
            if(cfgFile.exists()){
                cfgFile.renameTo(new File(cfgFile.getAbsoluteFile()+".pre"));
            }
            isOk = IOUtils.writeFileLines(cfgFile, ssidList);
        }
        return isOk;
    }

    @Override
    public List<String> matcheList(List<String> detectedSSIDList) {
        List<String> matchedList = new ArrayList<>();

        Set<String> copyedSSIDSet = new HashSet<>();
        if(cachedRef!= null && cachedRef.get() != null){
            copyedSSIDSet.addAll(cachedRef.get());
        }
        for (String detected : detectedSSIDList) {
            if( copyedSSIDSet.contains(detected) ){
                matchedList.add(detected.replaceAll("^\"|\"$", ""));
            }
        }
        return matchedList;
    }

    @Override
    public synchronized void readFromServer() {
        Log.d(TAG, "从服务器读取ssid列表...");
        final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WePiApplication.getInstance());
        final Request req = new Request();
        req.setServiceCode(540025);
        // The request carries the version last loaded into Config.WIFI_SSID_VER.
        WifiSsidRequest ssidRequest = new WifiSsidRequest(""+Config.WIFI_SSID_VER);
        req.putParam(ssidRequest);

        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {}

            @Override
            public void onPostExecute(Object result) {}

            @Override
            public void onError(Exception ex) {}

            @Override
            public Object doInBackground(Object... params) {

                Response resp = ServiceFacade.App.callService(req);
                if(resp.getResultCode() == 0){
                    WifiSsidResult result = (WifiSsidResult) resp.getResult();
                    if(result.getCommonWifiSsidList()!=null && result.getCommonWifiSsidList().size() > 0)
                    {
                        Log.d(TAG, "取得公共wifi  ssid ："+result.getCommonWifiSsidList().size());
                        // A fresh map is filled and then assigned to wifiCommonSsidCacheRef in one
                        // step, so lookups see either the old map or the complete new one. An
                        // empty or absent common list leaves the old map in place.
                        HashMap<String,WifiCommonSsidResult> commonSsidResultHashMap=new HashMap<>();
                        for(WifiCommonSsidResult  commonSsid:result.getCommonWifiSsidList())
                        {
                            Log.d(TAG, "common wifi ssid : "+commonSsid.getSsid());

                            // Each public network's SSID is also passed to the result's addSsid
                            // before the general list is examined below.
                            result.addSsid(commonSsid.getSsid());
                            // For example, aa:bb:cc:dd:ee:f1 becomes AABBCCDDEEF1 and then
                            // AABBCCDDEE, the same form that matchCommonwifiByMacOrSsid builds.
                            String mac= commonSsid.getMac().replaceAll(":","").toUpperCase();
                            mac=   mac.substring(0,mac.length()-2);
                            // Networks whose MACs share that prefix collide, and the later one in
                            // the list wins.
                            commonSsidResultHashMap.put(mac,commonSsid);
                        }
                        wifiCommonSsidCacheRef=commonSsidResultHashMap;
                    }

                    Log.d(TAG, "读取ssid列表成功："+(result.getWifiSsidList() == null ? 0 : result.getWifiSsidList().size()));
                    // Only a non-empty list rewrites the file, reloads the set and stores the
                    // version and time. Otherwise FREE_WIFI_SSID_UPDATE_TIME keeps its old value,
                    // and the next reloadForExpired call requests again.
                    if (result.getWifiSsidList()!=null&&result.getWifiSsidList().size() > 0) {
                        swapCfgFile(result.getWifiSsidList());
                        loadCfgFile();
                        // A missing or non-numeric version keeps the previous
                        // Config.WIFI_SSID_VER, which is still written back below.
                        boolean validateVers = result.getWifiSsidVer() != null && StringUtils.isNum(result.getWifiSsidVer());
                        if(validateVers){
                            Config.WIFI_SSID_VER = Integer.parseInt(result.getWifiSsidVer());
                        }
                        sp.setLong("FREE_WIFI_SSID_UPDATE_TIME", System.currentTimeMillis());
                        sp.setInt("FREE_WIFI_SSID_VER", Config.WIFI_SSID_VER);
                    };
                } else {
                    Log.d(TAG, "读取ssid列表失败："+resp.getResultCode());
                }

                return resp;
            }
        }, req);
    }

    @Override
    public void reloadForExpired() {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WePiApplication.getInstance());
        long lastUpdateTime = sp.getLong("FREE_WIFI_SSID_UPDATE_TIME", 0);

        if(System.currentTimeMillis() - lastUpdateTime > SSID_EXPIRED_TIME){
            readFromServer();
        }
    }


    @Override
    public  WifiCommonSsidResult matchCommonwifiByMacOrSsid(String macs,String ssid)
    {
        if(StringUtils.isEmpty(macs)&&StringUtils.isEmpty(ssid))
            return null;
        WifiCommonSsidResult result=null;
        if(!StringUtils.isEmpty(macs)) {
            macs = macs.replaceAll(":", "");
            macs = macs.toUpperCase().substring(0, macs.length() - 2);
        }
        // With no MAC, the fixed key "mac" is looked up.
        WifiCommonSsidResult wcsr=wifiCommonSsidCacheRef.get(StringUtils.isEmpty(macs)?"mac":macs);

        if(wcsr==null&&! StringUtils.isEmpty(ssid) )// 没命中mac匹配ssid
        {
            for(Map.Entry<String,WifiCommonSsidResult> entry  : wifiCommonSsidCacheRef.entrySet()){
                result= entry.getValue();
                Log.d(getClass().getSimpleName().toString(),String.format("ssid : %s, match : %s",ssid,result.getSsid()));
                if(ssid.replaceAll("\"", "").trim().equals(result.getSsid().replaceAll("\"", "").trim()))
                {
                    return result;
                }
            }
        }
       return  wcsr;


    }

    @Override
    public void fixMissingDefaultWiFiCfg() {
        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wcm.addSpecWifiCfg(manager, Config.WIFI_SPEC_SSID);
    }

}
