/*
 * Shows an employee's career path in a custom control as a chain of job levels or job grades, with
 * the current one marked. beforeBindData reads the employee from the parent view's parameters and
 * loads the first hrpi_empjobrel attachment. It writes job class, family, sequence and job to the
 * model, using "-" for blanks. It then loads the level scheme when joblevelscm_id is non-zero, and
 * the grade scheme otherwise. Enabled entries, sorted by sequence number, become nested nodes in
 * buildData, and buildCustomControl sends them to kdDevChannel. emptyflex or dataflex is shown
 * depending on whether a chain was sent.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;

public class CareerDevelopmentPlugin extends HRDynamicFormBasePlugin implements ClickListener {

    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The parameters come from the parent view, so this card relies on its embedding page
        // having received "employee".
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // This stays true unless a chain is actually sent. The job text fields can be filled while
        // the empty panel still shows.
        boolean empty = true;
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            long empId = Long.parseLong(String.valueOf(customParams.get("employee")));
            List<Map<String, Object>> empJobRelInfo = EXTERNAL_SERVICE.listEmployeeAttachs(empId, "hrpi_empjobrel");
            if (!CollectionUtils.isEmpty(empJobRelInfo)) {
                // Only the first attachment row is used.
                Map<String, Object> empJobRelInfoMap = empJobRelInfo.get(0);
                String jobClass = (String) empJobRelInfoMap.get("jobclass");
                getModel().setValue("jobclass", (HRStringUtils.isEmpty(jobClass)) ? "-" : jobClass);
                String jobFamily = (String) empJobRelInfoMap.get("jobfamily");
                getModel().setValue("jobfamily", (HRStringUtils.isEmpty(jobFamily)) ? "-" : jobFamily);
                String jobSeq = (String) empJobRelInfoMap.get("jobseq");
                getModel().setValue("jobseq", (HRStringUtils.isEmpty(jobSeq)) ? "-" : jobSeq);
                String job = (String) empJobRelInfoMap.get("job");
                getModel().setValue("job", (HRStringUtils.isEmpty(job)) ? "-" : job);
                // 取值joblevelscm_id/jobgradescm_id查询对应方案中的数据构建展示结构
                Long jobLevelScmId = (Long) empJobRelInfoMap.get("joblevelscm_id");
                Long jobGradeScmId = (Long) empJobRelInfoMap.get("jobgradescm_id");
                // The level scheme takes priority; the grade scheme is read only when the level
                // scheme id is zero. Both checks unbox the ids, so both keys must hold a Long.
                if (jobLevelScmId != 0L) {
                    DynamicObject[] levelScmInfo = EXTERNAL_SERVICE.queryJobLevelScm(jobLevelScmId);
                    if (HRArrayUtils.isNotEmpty(levelScmInfo)) {
                        // 现任层级ID
                        Long jobLevelId = (Long) empJobRelInfoMap.get("joblevel_id");
                        // 构建自定义控件数据
                        List<DynamicObject> sortData = Arrays.stream(levelScmInfo)
                                .filter(item -> item.getBoolean("entryentity.joblevel_enable"))
                                .sorted(Comparator.comparing(item -> item.getInt("entryentity.joblevel_seq")))
                                .collect(Collectors.toList());
                        // currSize becomes the index of the current level. For example, entries
                        // 11, 12 and 13 with current 12 give 1. If nothing matches, it stays 0 and
                        // the first entry is marked current.
                        int currSize = 0;
                        for (int i = 0; i < sortData.size(); i ++) {
                            if (sortData.get(i).getLong("entryentity.entryboid") == jobLevelId) {
                                currSize = i;
                                break;
                            }
                        }
                        // Starting at index 0 makes the chain begin at the lowest sequence number.
                        Map<String, Object> data = buildData(sortData, 0, currSize, "entryentity.joblevel_name");
                        if (!CollectionUtils.isEmpty(data)) {
                            buildCustomControl(data);
                            empty = false;
                        }
                    }
                } else if (jobGradeScmId != 0L) {
                    DynamicObject[] gradeScmInfo = EXTERNAL_SERVICE.queryJobGradeScm(jobGradeScmId);
                    if (HRArrayUtils.isNotEmpty(gradeScmInfo)) {
                        // 现任职等ID
                        Long jobGradeId = (Long) empJobRelInfoMap.get("jobgrade_id");
                        // 构建自定义控件数据
                        List<DynamicObject> sortData = Arrays.stream(gradeScmInfo)
                                .filter(item -> item.getBoolean("entryentity.jobgrade_enable"))
                                .sorted(Comparator.comparing(item -> item.getInt("entryentity.jobgrade_seq")))
                                .collect(Collectors.toList());
                        // The same index rule applies: a grade id with no match leaves currSize at
                        // 0.
                        int currSize = 0;
                        for (int i = 0; i < sortData.size(); i ++) {
                            if (sortData.get(i).getLong("entryentity.entryboid") == jobGradeId) {
                                currSize = i;
                                break;
                            }
                        }
                        // If every grade is disabled, buildData returns an empty map and the empty
                        // panel stays visible.
                        Map<String, Object> data = buildData(sortData, 0, currSize, "entryentity.jobgrade_name");
                        if (!CollectionUtils.isEmpty(data)) {
                            buildCustomControl(data);
                            empty = false;
                        }
                    }
                }
                this.getModel().updateCache();
            }
        }
        // Exactly one of the two panels is visible.
        this.getView().setVisible(empty, "emptyflex");
        this.getView().setVisible(!empty, "dataflex");
    }

    // 自定义控件发送数据
    private void buildCustomControl(Map<String, Object> data) {
        // The tree goes under "data" next to fixed status fields. "times" carries the current
        // milliseconds at the time of sending.
        CustomControl kdDevChannel = this.getView().getControl("kdDevChannel");
        Map<String, Object> sendData = Maps.newHashMap();
        sendData.put("code", 200);
        sendData.put("success", true);
        sendData.put("eventName", "loadData");
        sendData.put("eventStatus", "init");
        sendData.put("times", System.currentTimeMillis());
        sendData.put("data", data);
        kdDevChannel.setData(sendData);
    }

    // 构建自定义控件数据
    private Map<String, Object> buildData(List<DynamicObject> sortData, int i, int currSize, String nameField) {
        // Recursive: each call builds the node for index i and, while a later entry exists, adds
        // the node for i+1 as the only element of children. The result is a linear chain one level
        // deeper per entry. Status "2" marks the current index, "1" the entry just before it, and
        // "0" all others.
        Map<String, Object> childMap = Maps.newHashMap();

        // An empty list gives an empty map, which the caller treats as nothing to show.
        if (CollectionUtils.isEmpty(sortData)) {
            return childMap;
        }

        childMap.put("id", String.valueOf(sortData.get(i).get("entryentity.entryboid")));
        childMap.put("postName", sortData.get(i).getString(nameField));
        childMap.put("level", "");
        // Example with currSize 2 and three entries: index 0 gets "0", index 1 gets "1" and index
        // 2 gets "2". With currSize 0, no node gets "1".
        String status = (i == currSize - 1) ? "1" : ((i == currSize) ? "2" : "0");
        childMap.put("status", status);
        // Recursion depth equals the number of entries left after index i.
        if (++i < sortData.size()) {
            Map<String, Object> returnMap = buildData(sortData, i, currSize, nameField);
            List<Map<String, Object>> childList = Lists.newArrayList();
            childList.add(returnMap);
            childMap.put("children", childList);
        }
        return childMap;
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // This form always opens read-only, whatever status its caller asked for.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String id = args.getKey();
        String eventName = args.getEventName();
        String eventArgs = args.getEventArgs();
        Map<String, Object> jsonMap = SerializationUtils.fromJsonString(eventArgs, Map.class);
        switch (eventName) {
            // 点击节点事件
            case "clickNode":
                break;

            case "refreshData":
                break;
            default:
                break;
        }
    }
}
