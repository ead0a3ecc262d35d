// Stand-in for the host platform: a data row as a map; a reference "x" also gives its id as "x_id".
package kd.hr.hbp.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject obj) {
        Map<String, Object> map = new HashMap<>(obj.getValues());
        obj.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObject) {
                map.put(key + "_id", ((DynamicObject) value).get("id"));
            }
        });
        return map;
    }
}
