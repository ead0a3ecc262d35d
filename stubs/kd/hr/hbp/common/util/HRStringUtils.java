// Stand-in for the host platform: string checks; blank text counts as empty.
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotEmpty(Object obj) {
        return obj != null && !isEmpty(obj.toString());
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
