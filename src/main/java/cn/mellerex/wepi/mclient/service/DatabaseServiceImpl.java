/*
 * Fills the SpecialService contract with no behavior: init takes a parameter map and does nothing
 * with it, and execute answers every request with null.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 提供数据存储服务
 */
public class DatabaseServiceImpl implements SpecialService {

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        return null;
    }

}
