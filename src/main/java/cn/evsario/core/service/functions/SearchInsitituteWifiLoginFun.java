/*
 * Handles campus WiFi portal actions by function number: login checks connectivity and then the
 * portal page, while password change posts to the server. For login, a probe page free of the
 * portal marker means already connected; otherwise the page at the request's loginUrl is fetched,
 * and the marker page name in its body counts as success. Any other function number yields a null
 * Response.
 */
package cn.evsario.core.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.service.NetworkServiceHelper;
import cn.evsario.core.service.ServiceCodes;
import cn.evsario.utils.HttpClientUtils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 说明:学校无线认证
 */
public class SearchInsitituteWifiLoginFun implements Function{

    /**
     * Result code reported for success; failures use -1.
     */
    public static final int SERVER_SUCESS = 0;

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        Response response=null;
        switch(request.getFunctionNumber()){

            case ServiceCodes.FREE_WIFI_SEARCH_INSITITUTE_LOGIN:
                response=processLogin(request);
                break;

            case ServiceCodes.FREE_WIFI_SEARCH_INSITITUTE_PWD_MOD:
                response=processPwdMod(request);
                break;

        }
        return response;
    }

    /**
     * 密码修改执行函数
     */
    private Response processPwdMod(Request request) {
        // The new password and user id travel as the request's model (no extends), action "29"
        // under the same "2001"/"S2001" header as the other WiFi functions.
        NetworkServiceHelper helper = new NetworkServiceHelper("2001", "S2001", "29");
        return helper.doLoginPost(request, null);
    }



    /**
     * 登陆 执行函数
     */
    private Response processLogin(Request request) {
        Response response = new Response();
        try {
            // Starting at -1 means any exception in the checks below leaves a failure code on the
            // returned Response.
            response.setResultCode(-1);
            if(test()){
                Log.d(getClass().getName(), "search insititute wifi is connected....");
                response.setResultCode(SERVER_SUCESS);
            }else{
                // A null entity is a failure; an exception from the fetch or from reading the body
                // leaves the -1 set above.
                HttpEntity entity = HttpClientUtils.getHttpEntity(request.getExtend("loginUrl"),10000,false);
                if(entity!=null){
                    // Success here means the fetched page mentions the marker page name; any other
                    // body gives -1.
                    if(EntityUtils.toString(entity).contains("Dr.COMWebLoginID_3.htm")){
                        response.setResultCode(SERVER_SUCESS);
                    }else{
                        response.setResultCode(-1);
                    }
                }else{
                    response.setResultCode(-1);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private boolean test() {
        boolean flag = false;
        try {
            HttpEntity entity = HttpClientUtils.getHttpEntity("http://www.baidu.com", 10000,false);
            String str = EntityUtils.toString(entity);
            // A body containing the portal marker means the probe was intercepted and gives false;
            // a null entity fails inside EntityUtils.toString and also ends as false.
            if (entity != null && !str.contains("Dr.COMWebLoginID")) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
