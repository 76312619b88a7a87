/*
 * Specializes PopMenu through two build hooks. One inflates wifi_auth_selector_layout into
 * mMenuView. The other returns an AuthSelectorPopMenuAdpater built from the data source and
 * listener it is handed.
 */
package cn.evsario.wifi.core.view;

import android.content.Context;
import android.view.LayoutInflater;

import cn.evsario.ui.common.PopItemClickListener;
import cn.evsario.ui.composite.btobtnmenu.AbPopVo;
import cn.evsario.ui.composite.btobtnmenu.PopMenu;
import cn.evsario.ui.composite.btobtnmenu.PopMenuAdpater;
import cn.evsario.wifi.R;

import java.util.List;

/**
 * Android仿IPhone风格，底部弹出菜单
 *
 */
public class AuthSelectorPopMenu extends PopMenu {
	
	public AuthSelectorPopMenu(Context context, List<AbPopVo> dataSource , PopItemClickListener mListener ){
		super(context, dataSource, mListener); 
	}

	@Override
	protected void buildMenuView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, layout params declared on the layout's root element are not applied by
		// this inflate call.
		mMenuView = inflater.inflate(R.layout.wifi_auth_selector_layout, null);
	}
	
	@Override
	protected PopMenuAdpater buildAdpater(Context context, List<AbPopVo> dataSource, PopItemClickListener mListener){
		return new AuthSelectorPopMenuAdpater(context, dataSource, mListener);
	}
	
}
