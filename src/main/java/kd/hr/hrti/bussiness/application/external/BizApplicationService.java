/*
 * Implemented by BizApplicationServiceImpl and obtained from ServiceFactory. Employee statistics
 * come back as field maps, form metadata as raw rows, and the scheme lookup as a single id string.
 */
package kd.hr.hrti.bussiness.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 画像工作台的统计数据、卡片表单与方案
 */
public interface BizApplicationService {

    Map<String, Object> queryYearAttendanceSta(Long employeeId);

    Map<String, Object> querySalaryData(Long employeeId);

    Map<String, Object> queryPerformanceSta(Long employeeId);

    DynamicObject[] queryFormInfoByFormIds(List<String> formIds);

    String queryNewestSchemeIdByNumber(String number);
}
