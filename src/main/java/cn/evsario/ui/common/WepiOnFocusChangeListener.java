package cn.evsario.ui.common;

import android.view.View;

/**
 * Focus callback that passes the view whose focus changed and its new state.
 */
public interface WepiOnFocusChangeListener
{
    /**
     * 焦点变化回调.
     * 
     * @param view 焦点变化的控件
     * @param hasFocus 是否获得焦点
     */
    public void onFocusChange(View view, boolean hasFocus);
}
