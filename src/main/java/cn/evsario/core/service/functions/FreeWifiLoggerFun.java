/*
 * Forwards a request to the server as a login-style post with the free WiFi logger action and
 * returns the resulting Response, passing BaseModel as the result class.
 */
package cn.evsario.core.service.functions;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.service.BodyConfig;
import cn.evsario.core.service.NetworkServiceHelper;

import java.util.Map;

public class FreeWifiLoggerFun implements Function{
    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        // Each call builds a fresh helper with the shared "2001"/"S2001" header, so no state
        // carries over between requests.
        NetworkServiceHelper helper = new NetworkServiceHelper("2001","S2001",BodyConfig.FREE_WIFI_LOGGER_ACTION);
        return helper.doLoginPost(request, BaseModel.class);
    }
}
