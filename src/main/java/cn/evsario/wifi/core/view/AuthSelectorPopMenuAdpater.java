/*
 * PopMenuAdpater subclass whose only change is the item view. Each item is inflated from
 * custom_bto_btn_menu_item with no parent, so root layout params in that file are not applied by
 * this call.
 */
package cn.evsario.wifi.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.evsario.ui.common.PopItemClickListener;
import cn.evsario.ui.composite.btobtnmenu.AbPopVo;
import cn.evsario.ui.composite.btobtnmenu.PopMenuAdpater;
import cn.evsario.wifi.R;

import java.util.List;

public class AuthSelectorPopMenuAdpater extends PopMenuAdpater {

	public AuthSelectorPopMenuAdpater(Context mContext,	List<AbPopVo> dataSource, PopItemClickListener listener) {
		super(mContext, dataSource, listener);
	}

	@Override
	protected View buildItemView(Context context) { //暂时不处理分割线
		return LayoutInflater.from(context).inflate(R.layout.custom_bto_btn_menu_item, null);
	}
}
