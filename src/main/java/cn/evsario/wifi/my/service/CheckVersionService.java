/*
 * Checks a remote version endpoint, compares the returned version code with the stored current
 * code, and offers either an optional or a mandatory upgrade dialog. It then downloads the APK,
 * showing progress in a notification and the mandatory dialog, and launches the system package
 * installer. The flow runs isNeedCheck, then checkVersionCode, then CheckTask, which parses a
 * VersionModel and shows NewVersionDialog or UpgradeMustDialog; those start DownloadTask, whose
 * result leads to install. The singleton shares mContext, mDialog, appFile and lastCheckTime
 * across these steps, and the static mRun flag keeps a second check from starting while one is in
 * progress.
 */
package cn.evsario.wifi.my.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.evsario.core.tool.NotifiManager;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.common.ConfirmDialog;
import cn.evsario.ui.common.WepiBtnOKListener;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.view.dialog.WePiProgressDialog;
import cn.evsario.utils.NetworkUtilities;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.my.model.VersionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 检查升级类
 *
 */
public class CheckVersionService {

    /**
     * Set to true when CheckTask starts and cleared on each outcome that ends the run: nothing to
     * show, the optional dialog being shown or closed, a failed download, a cancelled install
     * prompt, or the installer being launched. While it is true, isNeedCheck returns false and
     * checkVersionCode only shows a toast.
     */
    public static boolean mRun;//是否正在升级
    private static CheckVersionService sInstance;
    /**
     * Holds the milliseconds at which the last check started. It begins at 0, so the elapsed time
     * on the first isNeedCheck call is huge and the interval test passes.
     */
    private long lastCheckTime = 0;
    private WePiPrefs sp = WePiPrefs.getGlobalInstance();
    /**
     * Stays 0 until setCurrentVersionCode is called, so it must be set before checking; otherwise
     * any positive server version code counts as newer.
     */
    private int currentVersionCode;
    private WePiProgressDialog wePiProgressDialog;
    /**
     * These are compared with model.getMark(); any other mark value is treated as no upgrade.
     */
    private int optional = 1; // 可选升级
    private int must = 2; // 必须升级
    /** 显示更新的窗体 */
    private Dialog mDialog;
    /**
     * Holds the context from the latest checkVersionCode call; CheckTask, the dialogs it creates
     * and the install button in UpgradeMustDialog all use it.
     */
    private Context mContext;
    /**
     * Assigned in DownloadTask.onPostExecute after the installer is launched, so the mandatory
     * dialog's install button can reopen the installer for the same file.
     */
    private  File appFile;

    public void setCurrentVersionCode(int currentVersionCode) {
        this.currentVersionCode = currentVersionCode;
    }

    public int getCurrentVersionCode() {
        return currentVersionCode;
    }

    /**
     * Creates the instance on first use and returns that same instance afterwards, so the fields
     * above persist between checks.
     */
    public static CheckVersionService getInstance() {
        if (sInstance == null) {
            sInstance = new CheckVersionService();
        }
        return sInstance;
    }

    /**
     * 根据设置以及检查间隔判断是否需要执行更新 需要 true 不需要 false
     */
    public boolean isNeedCheck() {
        // 是否需要自动提醒
        boolean isNeedPushVersion = WePiPrefs.getGlobalInstance().getBoolean(SPConfig.IS_NEED_PUSH_VERSION, true);
        // The preference defaults to true, so automatic checks run until the user has switched
        // reminders off.
        if (!isNeedPushVersion)
            return false;

        // 检查间隔
        if (mRun) {
            return false;
        } else {
            long currentTime = System.currentTimeMillis();
            // Integer division gives whole minutes: 59.9 minutes of elapsed time becomes 59.
            long timeDvalue = (currentTime - lastCheckTime) / 60000;
            int checkCycle = 60; // 检查间隔（分钟）
            if (Config.DEBUG) {
                checkCycle = 2; // 测试时间
            }
            // The comparison is strict: with the 60 minute cycle, 60 elapsed minutes returns false
            // and 61 returns true.
            if (timeDvalue > checkCycle) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * needshow marks a user-requested check. It shows a loading dialog, gives a toast for every
     * outcome, and shows the optional dialog even when automatic reminders are off.
     */
    public void checkVersionCode(Context context, boolean needshow) {
        this.mContext = context;
        if (!mRun) {
            mRun = true;
            // The time is recorded when the check starts, not when it finishes, so the interval
            // counts from the request.
            lastCheckTime = System.currentTimeMillis();
            new CheckTask(needshow).execute();
        } else {
            // 是否需要显示正在更新
            if (needshow) {
                WepiToastUtil.showShort(context, "正在进行系统更新，请稍后操作");
            }
        }

    }


    /**
     * Parses the APK archive at the given path and returns its versionName. It returns null when
     * the archive yields no package info or when any exception is thrown.
     */
    public static String getApkVersionByPath(Context ctx,
            File file) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(
                    file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return info.versionName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. mRun is cleared
     * as soon as the installer activity is started, not when installation finishes.
     */
    public static void install(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW); // 设置动作
        intent//
                .setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
        context.startActivity(intent);
        mRun = false;// 运行结束
    }


    /**
     * Opens the system uninstall screen for the given package through a package: URI; no service
     * state is changed.
     */
    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        Uri packageURI = Uri.parse("package:" + packageName);
        intent.setData(packageURI);
        context.startActivity(intent);
    }

    /**
     * Fetches Config.VERSION_URL off the main thread; onPostExecute runs on the UI thread and
     * decides which dialog, if any, to show.
     */
    class CheckTask extends AsyncTask<String, Integer, String> {

        boolean isNeedShow;

        public CheckTask(boolean needshow) {
            isNeedShow = needshow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 需要显示时弹出加载框
            if (mContext instanceof Activity && isNeedShow) {
                wePiProgressDialog = new WePiProgressDialog(mContext,
                        R.string.loading_update);
                wePiProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mContext instanceof Activity && isNeedShow && wePiProgressDialog != null) {
                wePiProgressDialog.dismiss();
            }
            // A null result means no response body was returned. It is handled like a parse
            // failure: a toast if needshow, then mRun is cleared.
            if (result != null) {
                // 是否需要自动提醒
                boolean isNeedPushVersion = WePiPrefs.getGlobalInstance().getBoolean(SPConfig.IS_NEED_PUSH_VERSION, true);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    VersionModel model = VersionModel.valueOf(jsonObject);
                    if (model != null) {
                        // Example: current 10 and server 12 with mark 1 leads to the optional
                        // dialog, mark 2 to the mandatory dialog, and mark 3 to clearing mRun with
                        // no UI. A server code of 10 or lower gives the up-to-date toast.
                        if (currentVersionCode < model.getVersioncode()) {
                            if (model.getMark() == optional) {// 可选升级
                                if (isNeedPushVersion || isNeedShow) {
                                    mDialog = new NewVersionDialog(mContext, model);
                                    mDialog.show();
                                }
                                // mRun is cleared while the optional dialog is still open, so
                                // another check can start before the user answers; the dialog's
                                // positive button clears it again.
                                mRun = false;//默认升级结束
                            } else if (model.getMark() == must) {// 强制升级
                                mDialog = new UpgradeMustDialog(mContext,
                                        model);
                                mDialog.show();
                            } else {// 不需升级
                                mRun = false;
                            }
                        } else {
                            if (isNeedShow) {
                                WepiToastUtil.showShort(mContext, "您的系统已是最新版本!");
                            }
                            mRun = false;
                        }
                    } else {
                        if (isNeedShow) {

                            WepiToastUtil.showShort(mContext, "检查更新异常,请重新操作!");
                        }
                        mRun = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isNeedShow) {
                        WepiToastUtil.showShort(mContext, "检查更新异常,请重新操作!");
                    }
                    mRun = false;
                }

            } else {
                if(isNeedShow)
                    WepiToastUtil.showShort(mContext, "检查更新异常,请重新操作!");
                mRun = false;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The returned string is passed to onPostExecute as result.
            return NetworkUtilities.doRequest(Config.VERSION_URL);
        }
    }

    /**
     * 新版本下载框
     */
    class NewVersionDialog extends Dialog implements View.OnClickListener {

        ListView mListView;
        Button mPositiveButton, mNegativeButton;
        CheckBox mCheckBox;
        TextView mNeverTipTv, mTitleTv;
        VersionModel mModel;

        /**
         * mModel supplies the version text, change list and download URL used in onCreate and
         * onClick.
         */
        public NewVersionDialog(Context context, VersionModel model) {
            super(context, R.style.CustomDialog);
            mModel = model;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The back key can close the dialog but a touch outside cannot; closing it this way
            // leaves mRun as CheckTask already set it, which is false.
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(false);

            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_newversion, null);
            mListView = (ListView) view.findViewById(R.id.lv_update_text);
            mPositiveButton = (Button) view.findViewById(R.id.positiveButton);
            mNegativeButton = (Button) view.findViewById(R.id.negativeButton);
            mPositiveButton.setOnClickListener(this);
            mNegativeButton.setOnClickListener(this);
            // 下次不再提醒

            mCheckBox = (CheckBox) view.findViewById(R.id.chk_istip);
            // The checkbox shows the inverse of the preference: checked means automatic reminders
            // are off.
            if (!sp.getBoolean(SPConfig.IS_NEED_PUSH_VERSION, true)) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }

            mNeverTipTv = (TextView) view.findViewById(R.id.newverson_never_text);
            mTitleTv = (TextView) view.findViewById(R.id.tvTitle);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(), R.layout.item_update_version,
                    R.id.update_text_tv,
                    mModel.getContent());
            mListView.setAdapter(adapter);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // The width is 90% of Config.DEV_WIDTH; for example, 1080 gives 972 pixels.
            lp.width = (int) (Config.DEV_WIDTH * 0.9);
            this.getWindow().setAttributes(lp);
            mTitleTv.setText(mModel.getVersion());
            mNeverTipTv.setText("下次不再提醒");
            mNeverTipTv.setVisibility(View.GONE);
            this.setContentView(view);
        }

        /**
         * The positive button saves the checkbox state (checked stores false, unchecked stores
         * true), closes the dialog and ends the run. The negative button starts the download.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.positiveButton:
                    if (mCheckBox.isChecked()) {
                        // 下次不再提醒
                        sp.setBoolean(SPConfig.IS_NEED_PUSH_VERSION, false);
                        mCheckBox.setChecked(true);
                    } else {
                        sp.setBoolean(SPConfig.IS_NEED_PUSH_VERSION, true);
                        mCheckBox.setChecked(true);
                    }
                    if (isShowing()) {
                        this.dismiss();
                    }

                    mRun = false;// 运行结束

                    break;
                case R.id.negativeButton:
                    // The download uses the dialog's context. mDialog still refers to this dialog
                    // after dismiss, so DownloadTask.onPostExecute takes the confirm-then-install
                    // branch.
                    new DownloadTask(getContext()).execute(mModel.getUrl());
                    this.dismiss();

                    break;

                case R.id.newverson_never_text:
                    if (mCheckBox.isChecked()) {
                        // 下次不再提醒
                        sp.setBoolean(SPConfig.IS_NEED_PUSH_VERSION, false);
                        mCheckBox.setChecked(false);
                    } else {
                        sp.setBoolean(SPConfig.IS_NEED_PUSH_VERSION, true);
                        mCheckBox.setChecked(true);
                    }
                    break;
            }
        }
    }

    /**
     * 强制升级对话框
     */
    public class UpgradeMustDialog extends Dialog implements View.OnClickListener {

        ListView mListView;

        Button mUpdateButton, bt_install;

        TextView mProgressTv,mTitleTv,mTipsTv;

        VersionModel mModel;

        ProgressBar mProgressBar;

        ViewFlipper mViewFlipper;

        /**
         * Keeps the model for the change list, the version in the tip text and the download URL.
         */
        public UpgradeMustDialog(Context context, VersionModel model) {
            super(context, R.style.CustomDialog);
            this.mModel = model;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The dialog cannot be cancelled by back or by an outside touch, so the user must go
            // through the download.
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_upgrade_must, null);
            mListView = (ListView) view.findViewById(R.id.lv_update_text);
            mUpdateButton = (Button) view.findViewById(R.id.btn_new_update);
            bt_install = (Button) view.findViewById(R.id.bt_install);
            mUpdateButton.setOnClickListener(this);
            bt_install.setOnClickListener(this);
            mProgressBar = (ProgressBar) view.findViewById(R.id.pb_upgrade);
            mViewFlipper = (ViewFlipper) view.findViewById(R.id.vf_updrade);
            mProgressTv = (TextView) view.findViewById(R.id.tv_upgrade_process);
            mTitleTv = (TextView) view.findViewById(R.id.tvTitle);
            mTipsTv = (TextView) view.findViewById(R.id.tv_tips);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(), R.layout.item_update_version,
                    R.id.update_text_tv,
                    mModel.getContent());
            mListView.setAdapter(adapter);
            mTitleTv.setText("升级通知");
            //强制更新
            mTipsTv.setText(""+mModel.getVersion()+"新版发布了，您需要升级到此版本才能继续使用。");
            this.setContentView(view);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.width = (int) (Config.DEV_WIDTH * 0.9);
            this.getWindow().setAttributes(lp);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_new_update:
                    // Switches to the next child of the flipper before downloading;
                    // DownloadTask.onPostExecute calls showPrevious to go back when the download
                    // fails.
                    mViewFlipper.showNext();
                    new DownloadTask(getContext()).execute(mModel.getUrl());
                    break;
                case R.id.bt_install:
                    // appFile is set by DownloadTask.onPostExecute after the first automatic
                    // installer launch.
                    install(mContext,appFile);
                    break;
            }
        }

        /**
         * Called from DownloadTask.onProgressUpdate with values from 0 to 100; the install button
         * becomes visible only at exactly 100.
         */
        public void setProgressBar(int progress) {
            mProgressTv.setText(progress + "%");
            mProgressBar.setProgress(progress);
            if (progress == 100){
                bt_install.setVisibility(View.VISIBLE);
            } else {
                bt_install.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads the APK URL to /wepi/<last path segment> on external storage. It reports progress
     * to notification id 1 and to the mandatory dialog, then installs or asks for confirmation
     * depending on which dialog mDialog holds.
     */
    class DownloadTask extends AsyncTask<String, Integer, File> {

        /**
         * The same 30 second limit is used for the connection timeout and for socket reads.
         */
        private int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;

        /**
         * The copy buffer is 4096 bytes.
         */
        private int IO_BUFFER_SIZE = 1024 * 4;
        /**
         * This field shadows the outer mContext, so the notification and install steps in this
         * task use the context the task was given.
         */
        private Context mContext;

        public DownloadTask(Context context) {
            mContext = context;
            // The notification is shown when the task is constructed, before execute is called.
            NotifiManager.getInstance(mContext).showNotification();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Only the mandatory dialog has a progress bar to update.
            if (mDialog instanceof UpgradeMustDialog) {
                ((UpgradeMustDialog) mDialog).setProgressBar(values[0]);

            } else if (mDialog instanceof NewVersionDialog) {

            }

            //通知栏显示进度条
            NotifiManager.getInstance(mContext).mNotification.contentView.setTextViewText(R.id.download_tip, mContext.getString(R.string.newversion_tip));
            NotifiManager.getInstance(mContext).mNotification.contentView.setTextColor(R.id.download_tip, Color.BLACK);
            NotifiManager.getInstance(mContext).mNotification.contentView.setTextViewText(R.id.progress_tv, values[0] + "%");
            NotifiManager.getInstance(mContext).mNotification.contentView.setProgressBar(R.id.update_progressbar, 100, values[0], false);
            // Id 1 is the same id that onPostExecute cancels once the download ends in install or
            // cancel.
            NotifiManager.getInstance(mContext).mNotificationManager.notify(1, NotifiManager.getInstance(mContext).mNotification);
        }

        @Override
        protected void onPostExecute(final File result) {
            super.onPostExecute(result);

            // A null file covers any failure. The mandatory dialog flips back to its update button
            // so the user can retry, and mRun is cleared.
            if (result == null) {
                if (mDialog instanceof UpgradeMustDialog) {
                    // 下载失败：回到升级按钮，可再次下载
                    ((UpgradeMustDialog) mDialog).mViewFlipper.showPrevious();
                    WepiToastUtil.showShort(mContext, "下载失败,请重新下载!");
                }
                mRun = false;//运行结束
            } else {
                // For a mandatory upgrade the notification is cancelled and the installer launched
                // right away, which clears mRun; the file is kept for the install button.
                if (mDialog instanceof UpgradeMustDialog) {
                    NotifiManager.getInstance(mContext).mNotificationManager.cancel(1);
                    install(mContext, result);//新版
                    appFile = result;
                    
                } else if (mDialog instanceof NewVersionDialog) {
                    // For an optional upgrade the user confirms first. OK cancels the notification
                    // and launches the installer, and cancel clears mRun and the notification.
                    final ConfirmDialog installDialog = new ConfirmDialog(mContext,
                            mContext.getString(R.string.prompt_text),
                            mContext.getString(R.string.newversion_down_tip), true);
                    installDialog.setOKListener(new WepiBtnOKListener() {

                        @Override
                        public void onResult() {
                            NotifiManager.getInstance(mContext).mNotificationManager.cancel(1);
                            CheckVersionService.install(mContext, result);//安装
                            appFile = result;
                        }
                    });
                    installDialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
                        @Override
                        public void onResult() {
                            mRun = false;//运行结束
                            NotifiManager.getInstance(mContext).mNotificationManager.cancel(1);
                        }
                    });
                    // A system alert window type lets the prompt appear without an activity
                    // window; this window type requires the SYSTEM_ALERT_WINDOW permission.
                    installDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    installDialog.setCancelable(false); // 不可取消
                    installDialog.setCanceledOnTouchOutside(false);
                    installDialog.show();

                }else {
                    // Covers an mDialog of neither type, such as null; the run simply ends.
                    mRun = false;//运行结束
                }


            }
        };

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            // Example: a URL ending in a/b/app.apk gives /wepi/app.apk. If the URL has no slash,
            // lastIndexOf returns -1 and the whole URL is used as the name.
            String appName = "/wepi/" + url.substring(url.lastIndexOf("/") + 1, url.length());
           return doBackground(url,appName);
        }

        /**
         * Returns the file only after the whole body has been copied. A non-200 status, a missing
         * entity or any exception returns null.
         */
        public File doBackground(String url, String appName) {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), HTTP_REQUEST_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(client.getParams(), HTTP_REQUEST_TIMEOUT_MS);

            HttpGet getRequest = new HttpGet(url);
            File file;
            try {
                HttpResponse httpResponse = client.execute(getRequest);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // An early return still runs the outer finally, which shuts down the connection
                // manager.
                if (statusCode != HttpStatus.SC_OK) {
                    return null;
                }

                final HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    InputStream entInputStream = null;
                    OutputStream fileOutputStream = null;
                    try {
                        //创建文件保存路径
                        file = new File(Environment.getExternalStorageDirectory(), appName);
                        // Any existing file is deleted so the download starts empty; parent
                        // directories are created before the new file.
                        if (file.exists()) {
                            file.delete();
                        }
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        // 获取文件的size
                        entInputStream = entity.getContent();
                        // getContentLength is negative when the length is unknown, which makes the
                        // computed percentages negative. A length of 0 throws ArithmeticException
                        // in the division below, and the outer catch turns that into a null
                        // result.
                        long contentLength = entity.getContentLength();
                        // downloadSize 记录下载大小 ,progress 下载进度
                        long downloadSize = 0;
                        int progress = -1;

                        fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[IO_BUFFER_SIZE];
                        int length;
                        while ((length = entInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                            downloadSize += length;
                            // Example: a length of 2,000,000 with 1,030,000 bytes read gives 51. A
                            // value is published only when it changes and is even, so 51 is
                            // skipped and 52 is sent.
                            int curentProgress = (int) ((downloadSize * 100) / contentLength);
                            if (progress != curentProgress) {
                                progress = curentProgress;
                                if (progress % 2 == 0) {
                                    publishProgress(progress);
                                }
                            }
                        }
                        // The output is flushed before the finally block closes both streams.
                        fileOutputStream.flush();
                    } finally {
                        if (entInputStream != null) {
                            entInputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        // consumeContent releases the entity's connection after both streams are
                        // closed.
                        entity.consumeContent();
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Aborting the request on any exception releases the connection before null is
                // returned.
                getRequest.abort();
                return null;
            } finally {
                if (client != null) {
                    // The connection manager is shut down on every path, including the early null
                    // returns.
                    client.getConnectionManager().shutdown();
                }
            }
            // This line is reached only through the entity branch, so file has been assigned and
            // fully written.
            return file;
        }
    }

}
