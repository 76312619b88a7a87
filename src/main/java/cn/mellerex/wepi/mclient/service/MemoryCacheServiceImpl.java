package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 内存缓存服务
 */
public class MemoryCacheServiceImpl implements SpecialService{
    /**
     * Builds an instance with no state; like init below, it sets nothing up, and execute answers
     * every request with null.
     */
    public MemoryCacheServiceImpl() {
    }

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        return null;
    }
}
