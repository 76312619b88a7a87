package cn.evsario.ui.common;

import android.text.TextWatcher;

/**
 * 输入框文字监听，由 EditTextControlView.setWepiTextWatcher 接收。
 */
public interface WepiTextWatcher extends TextWatcher {
}
