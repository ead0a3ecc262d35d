// Stand-in for the host platform: the replacements of the outside services, found by service name and called by method name.
package kd.bos.standin.services;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class OutsideServices {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IPerformanceService", new PerformanceService());
        SERVICES.put("IReviewResultService", new ReviewResultService());
        SERVICES.put("IHRCSLabelService", new LabelService());
        SERVICES.put("IHRCSService", new PromptService());
        SERVICES.put("IHRCSDataPermissionService", new DataPermissionService());
    }

    public static Object invoke(String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new IllegalArgumentException("no service " + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalArgumentException("no method " + serviceName + "." + methodName);
    }
}
