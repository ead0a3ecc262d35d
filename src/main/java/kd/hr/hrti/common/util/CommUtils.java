/*
 * Static helpers for null-aware date ordering and for changed-flag handling on form models.
 */
package kd.hr.hrti.common.util;

import java.util.Comparator;
import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 公共工具
 */
public class CommUtils {

    /**
     * 日期升序，空值排在最后
     */
    public static <T> Comparator<T> dateComparator() {
        // Both arguments are cast to Date, so other types throw ClassCastException. Sorting null,
        // a later date and an earlier date gives earlier, later, null.
        return (a, b) -> {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : 1) : -1;
            }
            return ((Date) a).compareTo((Date) b);
        };
    }

    /**
     * 该字段的修改不再计为数据变更
     */
    public static void setPropertyNotDataChanged(IDataModel model, String key) {
        model.getDataEntity().getDataEntityState().setBizChanged(key, false);
    }
}
