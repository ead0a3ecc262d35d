/*
 * Creates a new instance of the given class by reflection, wrapping any failure in a
 * RuntimeException.
 */
package kd.hr.hrti.formplugin.formservice;

public class FormServiceFactory {
    public static <T> T getService(Class<T> clazz) {
        String className = clazz.getName();
        Class clz;
        try {
            clz = Class.forName(className);
            return (T) clz.newInstance();
        } catch (Exception exp) {
            throw new RuntimeException(exp.getMessage(), exp);
        }
    }
}
