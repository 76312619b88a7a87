package cn.evsario.ui.view.dialog;

import android.content.Context;

import cn.evsario.ui.common.CustomProgressDialog;

/**
 * 带提示文字（字符串资源）的加载对话框，显示方式同 CustomProgressDialog。
 */
public class WePiProgressDialog extends CustomProgressDialog {

	/**
	 * @param context context
	 * @param msgResId 提示文字的字符串资源 id
	 */
	public WePiProgressDialog(Context context, int msgResId) {
		super(context);
		// The message is looked up once, here. An unknown id throws Resources.NotFoundException.
		setTitile(context.getString(msgResId));
	}
}
