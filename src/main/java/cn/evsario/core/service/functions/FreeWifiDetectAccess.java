/*
 * Implements Function with an init that keeps none of its parameters and an execute that returns
 * null whatever the request holds.
 */
package cn.evsario.core.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

public class FreeWifiDetectAccess implements Function {
    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        return null;
    }
}
