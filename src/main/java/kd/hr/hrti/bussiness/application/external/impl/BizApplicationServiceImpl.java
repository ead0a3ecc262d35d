/*
 * Reads other apps' records through HRBaseServiceHelper queries, each filtered on a single field.
 * The three statistics methods share firstOfEmployee, which keeps only the first matching row as a
 * map. When no row matches, it returns an empty map rather than null. Form metadata is passed back
 * as raw rows, and the scheme lookup reduces all rows sharing one number to a single id.
 */
package kd.hr.hrti.bussiness.application.external.impl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hrti.bussiness.application.external.BizApplicationService;

/**
 * 考勤、薪资、绩效统计，卡片表单信息与画像方案
 */
public class BizApplicationServiceImpl implements BizApplicationService {

    @Override
    public Map<String, Object> queryYearAttendanceSta(Long employeeId) {
        return firstOfEmployee("wtss_yearattsta", employeeId);
    }

    @Override
    public Map<String, Object> querySalaryData(Long employeeId) {
        return firstOfEmployee("hsas_salaryfile", employeeId);
    }

    @Override
    public Map<String, Object> queryPerformanceSta(Long employeeId) {
        return firstOfEmployee("tdcs_perfsta", employeeId);
    }

    @Override
    public DynamicObject[] queryFormInfoByFormIds(List<String> formIds) {
        // The list goes straight into an in filter, so unknown ids are simply absent; nothing here
        // reorders the rows to follow formIds.
        return new HRBaseServiceHelper("bos_formmeta").query("id,number,name,inheritpath,type",
                new QFilter[]{new QFilter("id", "in", formIds)});
    }

    /**
     * 同一编码下最新创建的方案
     */
    @Override
    public String queryNewestSchemeIdByNumber(String number) {
        DynamicObject[] schemes = new HRBaseServiceHelper("portal_scheme").query("id,createtime",
                new QFilter[]{new QFilter("number", "=", number)});
        // Takes the greatest createtime, with null times ranking lowest, and breaks ties by the
        // larger id. For example, two rows with the same time and ids 5 and 7 give "7". No
        // matching row gives null.
        return Arrays.stream(schemes)
                .max(Comparator.comparing((DynamicObject scheme) -> scheme.getDate("createtime"), Comparator.nullsFirst(Comparator.naturalOrder()))
                        .thenComparing(scheme -> scheme.getLong("id")))
                .map(scheme -> scheme.getString("id")).orElse(null);
    }

    private static Map<String, Object> firstOfEmployee(String entity, Long employeeId) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).query("id", new QFilter[]{new QFilter("employee", "=", employeeId)});
        return rows.length == 0 ? new HashMap<>() : HRDynamicObjectUtils.convertDynamicObjectToMap(rows[0]);
    }
}
