// Stand-in for the host platform: calls the services of other apps by name; the stand-in's replacements answer from the data store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.standin.services.OutsideServices;

public class HRMServiceHelper {

    /**
     * Here cloudId and appId are ignored and the service is found by name alone, unlike the host,
     * which calls that app's service.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return OutsideServices.invoke(serviceName, methodName, args);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        return OutsideServices.invoke(serviceName, methodName, args);
    }
}
