/*
 * Hands out one implementation instance per external service interface. All instances are created
 * once, when the class is initialized, and every caller asking for the same interface receives
 * that same object. A new service is added by registering its interface and implementation in the
 * static block.
 */
package kd.hr.hrti.bussiness.application;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hrti.bussiness.application.external.BizApplicationService;
import kd.hr.hrti.bussiness.application.external.HbjmJobApplicationService;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.bussiness.application.external.impl.BizApplicationServiceImpl;
import kd.hr.hrti.bussiness.application.external.impl.HbjmJobApplicationServiceImpl;
import kd.hr.hrti.bussiness.application.external.impl.HrtiExternalServiceImpl;

/**
 * 应用服务工厂：按接口取其实现
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(HrtiExternalService.class, new HrtiExternalServiceImpl());
        SERVICES.put(BizApplicationService.class, new BizApplicationServiceImpl());
        SERVICES.put(HbjmJobApplicationService.class, new HbjmJobApplicationServiceImpl());
    }

    /**
     * Lookup uses the exact interface as the key, so passing an implementation class or any
     * unregistered type throws IllegalArgumentException.
     */
    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no service for " + clazz.getName());
        }
        return clazz.cast(service);
    }
}
