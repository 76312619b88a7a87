package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * Meets the SpecialService contract with an init that ignores its parameters and an execute that
 * returns null for any request.
 */
public class NetworkServiceImpl implements SpecialService {

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        return null;
    }
}
