package cn.evsario.wifi.my.service;

import android.content.Context;

/**
 * 第三方社交分享Service
 *
 */
public interface SocietyShareService {

    /**
     * 持有Context
     * @param context
     */
    void attachContext(Context context);

    /**
     * 初始化默认分享参数
     */
    void initDefaultShareParams();

    /**
     * 分享信息
     */
    void showShare();

    /**
     * 配置分享参数
     *
     * @param title
     * @param text
     * @param imageUrl
     * @param url
     */
    void configShareParams(String title, String text, String imageUrl, String url);

    /**
     * 取消分享
     */
    void cancelShare();

}
