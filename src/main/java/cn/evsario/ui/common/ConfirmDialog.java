/*
 * Modal confirmation dialog with a title, either a message or a single-line input field, and one
 * or two buttons. The constructors only store settings. onCreate then inflates the layout, sizes
 * the window, picks message or input mode and wires up the buttons, so views such as et and okBtn
 * exist only after the dialog is first shown. Callers register listeners through the setters. The
 * OK handler calls whichever listener fits the mode, and every close through dismiss notifies the
 * dismiss listener first. In input mode the dialog also watches the text and enables OK only while
 * the text is non-empty.
 */
package cn.evsario.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.Config;

/**
 * 带标题和内容的带确定和取消的对话框
 * title：确认名   msg：内容提示  button1：确定  button2：取消
 *<br>此类可视情况进行扩展如取消键可能用于输入框等
 */
public class ConfirmDialog extends Dialog implements WepiTextWatcher
{

    private String title;

    private String msg;

    private Spanned msgSpan;
    
    private boolean showCancelButton = false; // 是否显示取消按钮。false：默认不显示；true：显示
    
    /**
     * Replacement label for the OK button; null keeps the text that the layout gives it.
     */
    private String comfirmName = null;
    
    /**
     * Replacement label for the cancel button; null keeps the layout text. It is applied only in
     * two-button mode.
     */
    private String cancleName = null;

    private ButtonCancelListener btnCancelListener = null; // 监听事件。由调用者进行实现

    private WepiBtnOKListener btnOKListener = null; // 监听事件。由调用者进行实现
    
    /**
     * Called instead of btnOKListener when showInputFormat is true, and receives the typed text
     * and the field.
     */
    private ButtonOKInputFormatListener btnOkIfListener = null;
    
    /**
     * Set in onCreate to one of two buttons, depending on showCancelButton; onTextChanged enables
     * or disables whichever button it holds.
     */
    private Button okBtn;
    
    private DialogDismissListener dialogDismissListener = null;

    private boolean showInputFormat = false; // false：默认不显示输入框；true：显示输入框
    
    private EditTextControlView et;
    
    /**
     * Layout inflated in onCreate. Any layout used here must contain every view id that onCreate
     * looks up, because none of those lookups is checked for null.
     */
    private int layoutRes;

    private Context context;
    
    /**
     * When true, the back key closes the dialog through dismiss; when false, the key falls through
     * to Dialog's own key handling.
     */
    private boolean codeBackBool = true;

    /**
     * 构造方法。
     * 
     * @param context context
     * @param theme style
     * @param resLayout layout
     */
    public ConfirmDialog(Context context, int theme, int resLayout)
    {
        // This constructor leaves title and message null, so the title and message views show
        // empty text.
        super(context, theme);
        this.context = context;
        layoutRes = resLayout;
    }

    
    /**
     * 构造方法。
     * @param context  context
     * @param _title   tips
     * @param _msgSpan Spanne for msg
     * @param _showCancelButton  show cancel
     * 
     */
    public ConfirmDialog(Context context, String _title, Spanned _msgSpan, boolean _showCancelButton)
    {
        super(context, R.style.CustomDialog);
        this.context = context;
        layoutRes = R.layout.dialog_confirm;
        this.title = _title;
        this.msgSpan = _msgSpan;
        this.showCancelButton = _showCancelButton;
    }

    /**
     * 构造方法。
     * @param context  context
     * @param _title  tips
     * @param _msg     msg
     * @param _showCancelButton show cancel 
     * 
     */
    public ConfirmDialog(Context context, String _title, String _msg, boolean _showCancelButton)
    {
        super(context, R.style.CustomDialog);
        this.context = context;
        layoutRes = R.layout.dialog_confirm;
        this.title = _title;
        // A message set here takes precedence over msgSpan in onCreate.
        this.msg = _msg;
        this.showCancelButton = _showCancelButton;
    }

    /**
     * 构造方法。
     * @param context  context
     * @param _title   tips
     * @param _msg    msg
     * @param _showCancelButton  show cancel
     * @param _comfirName   name for comfirmName
     * @param _cancleName   name for Cancle
     * 
     */
    public ConfirmDialog(Context context, String _title, String _msg, boolean _showCancelButton,String _comfirName,String _cancleName)
    {
        super(context, R.style.CustomDialog);
        this.context = context;
        layoutRes = R.layout.dialog_confirm;
        this.title = _title;
        this.msg = _msg;
        this.showCancelButton = _showCancelButton;
        this.comfirmName = _comfirName;
        this.cancleName = _cancleName;
    }

    /**
     * 构造方法。
     * @param context  context
     * @param _title   tips
     * @param _msg     msg
     * @param _showCancelButton   show cancel
     * @param _showInputFormat    view input
     * 
     */
    public ConfirmDialog(Context context, String _title, String _msg, boolean _showCancelButton, boolean _showInputFormat)
    {
        super(context, R.style.CustomDialog);
        this.context = context;
        layoutRes = R.layout.dialog_confirm;
        this.title = _title;
        this.msg = _msg;
        this.showCancelButton = _showCancelButton;
        this.showInputFormat = _showInputFormat;
    }
    
    /**
     * Read on each key event, so it can be changed while the dialog is showing.
     */
    public void setCodeBackBool(boolean _codeBackBool){
        this.codeBackBool = _codeBackBool;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(layoutRes);

        setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
        Window win = this.getWindow();
        // 获取窗口的LayoutParams对象
        WindowManager.LayoutParams layout = win.getAttributes();
        // Example: with Config.DEV_WIDTH at 720, 720 * 0.91 = 655.2, which the cast cuts to 655
        // pixels.
        layout.width = (int) (Config.DEV_WIDTH * 0.91);// 设置dialog宽度为屏幕的91%
        win.setAttributes(layout);

        // 设置标题
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        // 设置消息
        LinearLayout tvLLyt = (LinearLayout) findViewById(R.id.content);
        LinearLayout etLLyt = (LinearLayout) findViewById(R.id.content_input_llyt);
        et = (EditTextControlView) findViewById(R.id.user_text_etcv);
        // The dialog itself receives the field's text changes, and these drive the OK button state
        // in onTextChanged.
        et.setWepiTextWatcher(this);
        if(showInputFormat){
        	tvLLyt.setVisibility(View.GONE);
        	etLLyt.setVisibility(View.VISIBLE);
        	et.showRightIcon(false);
        	// The keyboard request is posted and runs 100 ms later, after onCreate has returned.
        	showSoftkeyboard(et.getEditText());
    		//设置光标默认在最后
        	et.getEditText().setSelection(et.getEditText().getText().length());
        }else{
        	etLLyt.setVisibility(View.GONE);
        	tvLLyt.setVisibility(View.VISIBLE);
    		TextView tvMsg = (TextView) findViewById(R.id.tvMsg);
    		// The Spanned message is used only when msg is empty, as it is after the Spanned
    		// constructor, and in that case it is also centred.
    		if(StringUtils.isEmpty(msg))
    		{
    		    tvMsg.setText(msgSpan);
    		    tvMsg.setGravity(Gravity.CENTER);
    		}else{
    		    tvMsg.setText(msg);
    		}
        }

        // 设置按钮
        LinearLayout layoutTwo = (LinearLayout) findViewById(R.id.layoutTwoBtn);
        LinearLayout layoutOne = (LinearLayout) findViewById(R.id.layoutOneBtn);
		// The cancel button is looked up by positiveButton. The OK button is negativeButton or
		// negativeButton2, depending on which layout branch runs.
		Button btnCancel = (Button) findViewById(R.id.positiveButton);
		// 判断是否添加取消按钮
		if (showCancelButton)
		{
			// 布局2。显示两个按钮：“确定”、“取消”
			layoutTwo.setVisibility(View.VISIBLE);
			layoutOne.setVisibility(View.GONE);
			okBtn = (Button) findViewById(R.id.negativeButton);
			// 设置两按钮名称
			if(comfirmName != null){
			    okBtn.setText(comfirmName);
			}
			if(cancleName != null){
			    btnCancel.setText(cancleName);
			}
			
    		// Cancel order: notify the listener, hide the keyboard, then close, which also fires
    		// the dismiss listener.
    		btnCancel.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{
    				// 开启监听：取消监听
    				if (btnCancelListener != null)
    				{
    					btnCancelListener.onResult();
    				}
    				hideSoftkeyboard();
    				dismiss();
    			}
    		});
		} else {
			// 布局1。显示一个按钮：保持“确定”
			layoutTwo.setVisibility(View.GONE);
			layoutOne.setVisibility(View.VISIBLE);
			// Single-button layout: no cancel handler is attached, and cancleName is ignored.
			okBtn = (Button) findViewById(R.id.negativeButton2);
		}
            // 为确定按钮添加事件
            okBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 开启监听：确认监听
                    if (btnOKListener != null && !showInputFormat)
                    {
                        // Only one listener type fires per click, chosen by showInputFormat; a
                        // listener of the other type is ignored.
                        btnOKListener.onResult();
                    }else if(btnOkIfListener != null && showInputFormat){
                    	btnOkIfListener.onResult(et.getText(),et.getEditText());
                    	hideSoftkeyboard();
                    }
                    // The dialog closes on every click, whether or not a listener was set.
                    dismiss();
                }
            });
        
    }
    
    /**
     * et is assigned only in onCreate, so setHint and setText must be called after the dialog has
     * been created, for example after show().
     */
    public void setHint(String _text)
    {
        et.setHint(_text);
    }
    
    public void setText(String _text)
    {
        et.setText(_text);
    }

    /**
     * 设置取消按钮的监听事件
     */
    public void setCancelListener(ButtonCancelListener _buttonCancelListener)
    {
        this.btnCancelListener = _buttonCancelListener;
    }

    /**
     * 设置确定按钮的监听事件
     */
    public void setOKListener(WepiBtnOKListener _buttonOKListener)
    {
        this.btnOKListener = _buttonOKListener;
    }
    
    /**
     * Overload for the input-mode listener; it is used only when the dialog was built with
     * showInputFormat set to true.
     */
    public void setOKListener(ButtonOKInputFormatListener _buttonOKListener)
    {
        this.btnOkIfListener = _buttonOKListener;
    }
    
    public void setDismissListener(DialogDismissListener _dialogDismissListener)
    {
        this.dialogDismissListener = _dialogDismissListener;
    }
    
   

    /**
     * 显示软键盘、获取焦点.
     */
    public void showSoftkeyboard( final EditText editText)
    {
        // Runs 100 ms later on the view's message queue; it requests focus and then forces the
        // soft keyboard open for this field.
        editText.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                editText.requestFocus(editText.getText().length());
                InputMethodManager imm = ((InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }
    
    public void hideSoftkeyboard()
    {
        // 隐藏软键盘
        View view = getCurrentFocus();
        // When no view has focus, nothing is hidden.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }
    /**
     * 返回键关闭Dialog.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean res = false;
        // The back key is consumed only while codeBackBool is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && codeBackBool) {
            dismiss();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * 取消按钮监听.
     */
    public interface ButtonCancelListener
    {
        /**
         * 返回的结果
         */
        public void onResult();
    }
    
    public interface ButtonOKInputFormatListener
	{
        /**
        * 返回的结果
        */
        public void onResult(String msg,EditText et);
	}
    
    public interface  DialogDismissListener {
        public void onResult();

    }
    /**
     * dismiss
     */
    @Override
    public void dismiss() {
        // The dismiss listener runs before the window is removed, on every path that ends here:
        // both buttons and the back key.
        if(dialogDismissListener != null){
            dialogDismissListener.onResult();
            
        }
        super.dismiss();
        
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text greys out OK and disables it; non-empty text restores the blue colour and
        // enables it again. The check runs on every edit.
        if(StringUtils.isEmpty(s.toString())){
            okBtn.setTextColor(context.getResources().getColor(R.color.second_gray));
            okBtn.setEnabled(false);
        }else{
            okBtn.setTextColor(context.getResources().getColor(R.color.third_blue));
            okBtn.setEnabled(true);
        }
    }

}
