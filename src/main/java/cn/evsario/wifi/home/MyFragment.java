/*
 * Drives the personal tab: it shows the stored avatar and real name, opens the info, share,
 * feedback and about screens, and runs logout. Logout asks for confirmation in an ExitPopupWindow,
 * shows a progress dialog, then on a background task runs the WiFi logout scene followed by the
 * "wepi_loginout" scene. onEvent handles a LoginOutEvent on the UI thread, clearing cached user
 * info on success and in every case opening LoginActivity, cancelling the dialog and finishing the
 * host activity.
 */
package cn.evsario.wifi.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.core.component.BaseFragment;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.composite.ExitPopupWindow;
import cn.evsario.ui.view.dialog.WePiProgressDialog;
import cn.evsario.utils.FileUtil;
import cn.evsario.utils.LoginUtil;
import cn.evsario.utils.NetSceneUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.component.LoginActivity;
import cn.evsario.wifi.account.component.WifiVerifyActivity;
import cn.evsario.wifi.account.model.LoginOutEvent;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.my.AboutActivity;
import cn.evsario.wifi.my.FeedbackActivity;
import cn.evsario.wifi.my.MyInfoActivity;
import cn.evsario.wifi.my.ShareActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MyFragment.class.getSimpleName();
    /**
     * Root view set in onCreateView and used by initUI to find the child views.
     */
    private View view;

    private ExitPopupWindow exitPopupWindow;
    private WePiProgressDialog wePiProgressDialog;
    private SimpleDraweeView sdv_my_pic;
    private TextView tv_name;
    private LinearLayout ll_my_info, ll_share_info, ll_feedback_info, ll_about_info, ll_logout_info;

    /**
     * Stores content in the arguments, keyed by the class's simple name.
     */
    public static MyFragment newInstance(String content) {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(TAG, content);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself.
        view = inflater.inflate(cn.evsario.wifi.R.layout.fragment_my, container, false);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // initUI reads the view field, which onCreateView has already set to the same view passed
        // in here.
        initUI();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the avatar and name are read again from global preferences each
        // time and the progress dialog is recreated.
        initData();

    }

    private void initUI() {

        sdv_my_pic = (SimpleDraweeView) view.findViewById(R.id.sdv_my_pic);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_my_info = (LinearLayout) view.findViewById(R.id.ll_my_info);
        ll_share_info = (LinearLayout) view.findViewById(R.id.ll_share_info);
        ll_feedback_info = (LinearLayout) view.findViewById(R.id.ll_feedback_info);
        ll_about_info = (LinearLayout) view.findViewById(R.id.ll_about_info);
        ll_logout_info = (LinearLayout) view.findViewById(R.id.ll_logout_info);

        ll_my_info.setOnClickListener(this);
        ll_share_info.setOnClickListener(this);
        ll_feedback_info.setOnClickListener(this);
        ll_about_info.setOnClickListener(this);
        ll_logout_info.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        String userImageToken = WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_LOGO, "");
        // With no stored logo token, the avatar keeps whatever it already shows; otherwise the
        // token is turned into a download URL for the Fresco view.
        if (!TextUtils.isEmpty(userImageToken)) {
            String iconPath = FileUtil.getWepiImageDownloadUrl(userImageToken);
            sdv_my_pic.setImageURI(Uri.parse(iconPath));
        }
        String realName = WePiPrefs.getGlobalInstance().getString("LOG_USER_REALNAME", "");
        tv_name.setText(realName);
        wePiProgressDialog = new WePiProgressDialog(getActivity(), R.string.loading_logout);
    }


    @Override
    public void onClick(View v) {
        // One handler for all five rows, chosen by view id; the four info rows only start their
        // activities.
        switch (v.getId()) {
            case R.id.ll_my_info:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            case R.id.ll_share_info:
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
            case R.id.ll_feedback_info:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.ll_about_info:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.ll_logout_info:
                String infoContent = getString(R.string.myinfo_wifi_exit_warn);

                // The popup's listener dismisses it for any button, but only btn_exit goes on; it
                // replaces the progress dialog with a new one, shows it, and starts wepiExit.
                exitPopupWindow = new ExitPopupWindow(getActivity(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        exitPopupWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.btn_exit:
                                wePiProgressDialog = new WePiProgressDialog(getActivity(), R.string.loading_logout);
                                wePiProgressDialog.show();
                                wepiExit();
                                break;
                        }
                    }
                }, infoContent);
                // Anchored to the logout row found in the activity's view tree, at the bottom
                // centre with no offset.
                exitPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_logout_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 断开wifi和wepi的登录
     */
    private void wepiExit() {
        ThreadWorker.execute(false, new Task(getActivity()) {

            @Override
            public void doInBackground() {
                // Runs NetSceneUtils.executeWifiLogoutScene first, then the account logout scene,
                // both on the worker thread and in that order.
                NetworkSceneProvider provider = WePiApplication.getInstance().getNetworkSceneProvider();
                NetSceneUtils.executeWifiLogoutScene(provider);

                //wepi退出loginout
                NetworkScene scene = provider.loadScene("wepi_loginout");
                // A missing user id is sent as an empty string.
                String userId = getGlobalSp().getString(SPConfig.LOG_USER_ID,"");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);

                scene.execute(params);

            }

            @Override
            public void doInUI(Object respObj, Integer requestType) {
            }
        });
    }

    public void onEvent(LoginOutEvent recEvent) {
        final LoginOutEvent event = recEvent;

        // Moves the handling onto the UI thread through the host activity, so the fragment must
        // still be attached when the event arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(WifiVerifyActivity.class.getSimpleName(), "wepi退出" + event.isSuccess + "--------------" + event.msg);

                try {
                    // Only success clears the cached user info; failure and any exception also end
                    // in goToLoginActivity.
                    if (event.isSuccess) {
                        //清除用户信息缓存
                        LoginUtil.removeUserInfo(false);
                        goToLoginActivity();

                    } else {
                        goToLoginActivity();
                    }

                } catch (Exception e) {
                    goToLoginActivity();
                    Log.w(WifiVerifyActivity.class.getSimpleName(), "wepi退出出现异常", e);
                }
            }
        });
    }

    /**
     * Relies on wePiProgressDialog being set, which initData does on every resume; finishing the
     * host activity also closes the home screen behind LoginActivity.
     */
    private void goToLoginActivity() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        wePiProgressDialog.cancel();
        getActivity().finish();
    }

}
