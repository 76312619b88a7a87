package cn.evsario.ui.common;

/**
 * 确定按钮监听.
 */
public interface WepiBtnOKListener
{
    /**
     * 返回的结果
     */
    public void onResult();
}
