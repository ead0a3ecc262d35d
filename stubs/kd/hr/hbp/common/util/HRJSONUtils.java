// Stand-in for the host platform: JSON text to an object.
package kd.hr.hbp.common.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

public class HRJSONUtils {

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
