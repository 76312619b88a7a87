/*
 * Serializable data holder for one image: who sent it (a kind code), its network address, its
 * local file name, the local folder it is kept in and a state code. Every field is public and can
 * also be reached through plain getters and setters. Each new instance starts with its folder set
 * to Config.IMAGE_FLODER.
 */
package cn.evsario.model;

import cn.evsario.wifi.config.Config;

import java.io.Serializable;

/**
 * 图片模型类
 */
public class FImage implements Serializable
{
    
    /**
     * Fixed stream version id, so that serialized objects keep loading as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1837292539829993140L;
    
    /**
     * 发图者kind。
     */
    public int mImageKind;
    
    /**
     * 网络图片路径
     */
    public String netUrl;
    
    /**
     * 本地图片名称
     */
    public String mLocalUrl;
    
    /**
     * 本地存放图片文件夹路径 
     */
    public String mLocalDic = Config.IMAGE_FLODER;
    
    /**
     * 状态
     */
    public int mState;
    
    public int getmImageKind()
    {
        return mImageKind;
    }

    public void setmImageKind(int mImageKind)
    {
        this.mImageKind = mImageKind;
    }

    public String getNetUrl()
    {
        return netUrl;
    }

    public void setNetUrl(String netUrl)
    {
        this.netUrl = netUrl;
    }

    public String getmLocalUrl()
    {
        return mLocalUrl;
    }

    public void setmLocalUrl(String mLocalUrl)
    {
        this.mLocalUrl = mLocalUrl;
    }

    public String getmLocalDic()
    {
        return mLocalDic;
    }

    public void setmLocalDic(String mLocalDic)
    {
        this.mLocalDic = mLocalDic;
    }

    public int getmState()
    {
        return mState;
    }

    public void setmState(int mState)
    {
        this.mState = mState;
    }
    
}
