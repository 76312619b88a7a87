/*
 * Fetches WiFi SSID data from the server. Only FREE_WIFI_SSID_FETCH is handled, posting action
 * "25" under the "2001"/"S2001" header with WifiSsidResult as the result class; any other function
 * number returns null.
 */
package cn.evsario.core.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.evsario.core.model.vo.WifiSsidResult;
import cn.evsario.core.service.NetworkServiceHelper;
import cn.evsario.core.service.ServiceCodes;

import java.util.Map;

public class WifiSsidFetch implements Function{

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        Response res = null;
        NetworkServiceHelper net = new NetworkServiceHelper();

        switch (request.getFunctionNumber()) {
            case ServiceCodes.FREE_WIFI_SSID_FETCH:
                // Here the helper is configured through setters on a no-argument instance rather
                // than through the constructor.
                net.setHeadTo("S2001");
                net.setHeadType("2001");
                net.setBodyAction("25");
                res = net.doLoginPost(request,WifiSsidResult.class,true);
                break;
            default:
                break;

        }
        return res;
    }
}
