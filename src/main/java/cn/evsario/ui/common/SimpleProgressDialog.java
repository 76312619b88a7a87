/*
 * Keeps at most one progress dialog, in a static field shared by all callers. Each show overload
 * creates and shows a new dialog only when none is stored or the stored one is not showing.
 * Repeated calls while a dialog is visible therefore do nothing. dismiss closes the dialog and
 * clears the field.
 */
package cn.evsario.ui.common;

import android.content.Context;

import cn.evsario.utils.StringUtils;

/**
 * 进度等待框显示类。
 * 
 */
public class SimpleProgressDialog {

    private static CustomProgressDialog mDialog;

    public static void show(Context context) {
        show(context, false);
    }

    public static void show(Context context, boolean goBackWhenBackKey) {

        if (StringUtils.isNull(mDialog) || !mDialog.isShowing()) {
            mDialog = CustomProgressDialog.createDialog(context);
            if (!goBackWhenBackKey) {
                // With goBackWhenBackKey false, the back key can no longer cancel the dialog; true
                // keeps the default cancel behaviour.
                mDialog.setCancelable(false);
            }
            if (mDialog != null) {
                // 窗口存在时才显示
                if (mDialog.getWindow() != null) {
                    mDialog.show();
                }
            }

        }

    }

    public static void show(Context context, String title) {

        // This overload never calls setCancelable(false), so the dialog keeps its default cancel
        // behaviour.
        if (StringUtils.isNull(mDialog) || !mDialog.isShowing()) {
            mDialog = CustomProgressDialog.createDialog(context);
            mDialog.setTitile(title);
            mDialog.show();
        }

    }

    public static void show(Context context, String title,
            boolean goBackWhenBackKey) {
        if (StringUtils.isNull(mDialog) || !mDialog.isShowing()) {
            mDialog = CustomProgressDialog.createDialog(context);
            mDialog.setTitile(title);
            if (!goBackWhenBackKey) {
                mDialog.setCancelable(false);
            }
            mDialog.show();
        }

    }

    public static void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Cleared even when already null, so the next show always builds a fresh dialog.
        mDialog = null;
    }

}
