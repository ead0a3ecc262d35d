/*
 * Implemented by HrtiExternalServiceImpl and obtained from ServiceFactory. Some methods take a
 * person id and others an employee id, and each kind is matched against the field of the same kind
 * in its table. Most methods return field maps, while a few return raw DynamicObject rows, such as
 * the job level and grade scheme readers.
 */
package kd.hr.hrti.bussiness.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 画像读取的其他应用数据：人员档案、任职、标签、面试与任职资格
 */
public interface HrtiExternalService {

    List<Map<String, Object>> listPersonAttachs(long personId, String entity);

    List<Map<String, Object>> listEmployeeAttachs(long employeeId, String entity);

    Map<String, Object> queryPersonalInfo(Long personId);

    DynamicObject queryTalaLabelMainObjId(long employeeId);

    Map<String, Object> getPersonContact(long personId);

    Map<String, Object> getPersonInfo(long personId);

    Map<String, Object> getEmpentrel(long employeeId);

    List<Map<String, Object>> getPersonCommWorkRecord(long employeeId);

    Map<String, Object> getEmployeeInfo(long employeeId);

    List<Map<String, Object>> getCandidateInterviewList(List<Long> candidateIds);

    DynamicObject[] queryByEmpIdOrderByMs(long employeeId);

    DynamicObject[] queryJobLevelScm(Long schemeId);

    DynamicObject[] queryJobGradeScm(Long schemeId);
}
