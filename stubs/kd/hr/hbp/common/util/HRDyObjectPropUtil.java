// Stand-in for the host platform: reads the name of a data row.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

    public static String getName(Object obj) {
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getString("name");
        }
        return obj == null ? null : obj.toString();
    }
}
