/*
 * Lets a logged-in user change a WiFi password. Two matching, non-empty entries, confirmed with
 * the title bar's right button, are sent with the stored user id as a request through a task
 * helper. A progress dialog stays up while the request runs. Success shows a toast and closes the
 * screen; any failure shows a toast and leaves it open.
 */
package cn.evsario.wifi.connection.component;

import android.view.View;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.model.vo.SearchInsitituteWifiPwdModModel;
import cn.evsario.core.tool.AsyncTask;
import cn.evsario.ui.common.SimpleProgressDialog;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.SPConfig;

public class SearchInsitituteWifiModPwdActivity  extends BaseActivity {

	private EditTextControlView newPwd1Tv; //新密码输入框
	private EditTextControlView newPwd2Tv;
	private String userId; //登录的用户id
	
    @Override
    public void initView() {
        setContentView(R.layout.activity_search_insititute_wifi_mod_pwd);
        initTitle();
        initUI();
        initData();
    }
    
    private void initData(){
    	// Falls back to an empty id when no login id is stored, and the request is still sent with
    	// that value.
    	userId=getGlobalSp().getString(SPConfig.LOG_USER_ID,"");
    }
    
    private void initUI() {
    	newPwd1Tv=(EditTextControlView) findViewById(R.id.insititute_new_pwd1);
    	newPwd2Tv=(EditTextControlView) findViewById(R.id.insititute_new_pwd2);
    }
    
    private void initTitle(){
        setActionBarTitle("WiFi密码修改");
        setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	modPwd();
            	hideSoftkeyboard();
            }
        });
        setRightBtnEnabled(true);
    }
    
    /**
     * 修改密码
     */
    private void modPwd(){
    	String pwd1=newPwd1Tv.getText().toString();
    	String pwd2=newPwd2Tv.getText().toString();
    	
    	if(StringUtils.isEmpty(pwd1) || StringUtils.isEmpty(pwd2)){
    		showToastLong("密码不能为空，且两次输入应一致！");
    		return;
    	}
    	
    	// The ternaries replace a null with two different strings, so a null on either side never
    	// counts as a match. A mismatch shows the same toast as empty input.
    	if((pwd1==null?"1":pwd1).equals(pwd2==null?"2":pwd2)){
    		SimpleProgressDialog.show(this);
    		final Request request =new Request();
    		
    		SearchInsitituteWifiPwdModModel model=new SearchInsitituteWifiPwdModModel();
    		model.setNewPwd(pwd1);
    		model.setUserId(userId);
            request.putParam(model);
    		
    		request.setServiceCode(540029);
            AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
				
				@Override
				public void onPreExecute() {
				}
				
				@Override
				public Object doInBackground(Object... params) {
					return requestMessage(request);
				}
				
				@Override
				public void onPostExecute(Object result) {
					SimpleProgressDialog.dismiss();
					Response response=(Response) result;
					// A missing response is handled like a nonzero result code, so only code 0
					// counts as success and closes the screen.
					if(response==null || response.getResultCode()!=0){
						showToastLong("修改密码失败！");
					}else{
						showToastLong("修改密码成功！");
						finish();
					}
				}
				
				@Override
				public void onError(Exception result) {
					// The dialog is dismissed on the error path as well, so a failed request does
					// not leave it showing.
					SimpleProgressDialog.dismiss();
					showToastLong("修改密码失败！");
				}
			}, request);
    	}else{
    		showToastLong("密码不能为空，且两次输入应一致！");
    	}
    }
    
}
