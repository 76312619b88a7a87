/*
 * Callback that reports a clicked pop-up item with its view, data object and position.
 */
package cn.evsario.ui.common;

import android.view.View;

import cn.evsario.ui.composite.btobtnmenu.AbPopVo;

public interface PopItemClickListener
{
    public void onItemClick(View view, AbPopVo data,int position);
}
