/*
 * Builds a two-level label list for an employee: each group heading row is followed by its label
 * rows. beforeBindData resolves the employee's label main object through the external service,
 * then asks the label service for labels under a fixed scene id. It merges the labels of every
 * result item, groups them by groupName and turns each group into display strings. It then writes
 * the rows into entryentity, where combofield "0" marks a heading and "1" marks a label. If the
 * employee id, the main object or the response is missing, the entry is left untouched.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;

public class AllLabelPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(AllLabelPlugin.class);

    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter parameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        Object employeeObj = customParams.get("employee");
        // Without an employee id, nothing is queried and no rows change.
        if(Objects.isNull(employeeObj)){
            return;
        }
        // Going through String.valueOf accepts either a Long or a numeric string.
        long employeeId = Long.parseLong(String.valueOf(employeeObj));
        DynamicObject mainObj = EXTERNAL_SERVICE.queryTalaLabelMainObjId(employeeId);
        if (mainObj == null) {
            return;
        }
        Long id = mainObj.getLong("id");
        // Keyed by group name. Because this is a HashMap, the order of groups on screen follows
        // hashing, not the order of the response.
        Map<String, List<String>> labelMap = new HashMap<String, List<String>>();

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("sceneId", 1868803031756198912L);
        paramMap.put("id", id);
        LOG.info("paramMap:{}", paramMap);

        // The request map carries the scene id under "sceneId" and the main object's id under
        // "id".
        Map<String, Object> resultMap = (Map) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSLabelService", "getLabelBySceneIdAndBizObjId", new Object[]{paramMap });
        LOG.info("resultMap:{}", resultMap);
        if(CollectionUtils.isEmpty(resultMap)) {
            return;
        }
        // Only the string "200" counts as success. Any other code leaves the existing rows as they
        // are.
        if("200".equals(resultMap.get("responseCode"))){
            ArrayList<HashMap> labelList = Lists.newArrayList();
            List<Map<String, Object>> resultList = (List) resultMap.get("resultList");
            if(!CollectionUtils.isEmpty(resultList)){
                resultList.forEach(item -> {
                    // Items without labels are skipped. All label lists are flattened into one
                    // list before grouping.
                    if (item.get("labels") != null) {
                        ArrayList labels = (ArrayList) item.get("labels");
                        labelList.addAll(labels);
                    }
                });
                // Labels with no groupName land in a group named "null", because String.valueOf
                // turns null into that text.
                Map<String, List<HashMap>> groupNameMap = labelList.stream().collect(Collectors.groupingBy(map -> String.valueOf(map.get("groupName"))));
                Iterator<Map.Entry<String, List<HashMap>>> iterator = groupNameMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<HashMap>> itemMap = iterator.next();
                    String groupName = itemMap.getKey();
                    List<HashMap> valueList = itemMap.getValue();
                    List<String> labelValueList = new ArrayList<>(16);
                    valueList.forEach(p -> {
                        String type = (String) p.get("type");
                        // Type "10" shows labelValueName and type "20" shows labelBizValue. Other
                        // types are dropped, so a group can end up with an empty list.
                        if ("10".equals(type)) {
                            labelValueList.add(String.valueOf(p.get("labelValueName")));
                        } else if ("20".equals(type)) {
                            labelValueList.add(String.valueOf(p.get("labelBizValue")));
                        }
                    });
                    labelMap.put(groupName, labelValueList);
                }

            }
            // The entry is cleared on every successful response. A "200" response with an empty
            // resultList therefore leaves no rows.
            getModel().deleteEntryData("entryentity");
            // hrTag标签设置
            Iterator<Map.Entry<String, List<String>>> it = labelMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> item = it.next();
                // One heading row is created per group before its labels, so each group's label
                // rows sit directly beneath it.
                int[] addRow = getModel().batchCreateNewEntryRow("entryentity", 1);

                String category = item.getKey();
                getModel().setValue("category", category, addRow[0]);
                // combofield字段来标记两层结构的内容。第一层为0.第二层为1
                getModel().setValue("combofield", "0", addRow[0]);

                List<String> groupLabels = item.getValue();
                int size = groupLabels.size();
                // Creates one row per label and fills them by index. A group with labels [a, b]
                // yields a heading row and then two rows with combofield "1". An empty group
                // yields only the heading row.
                int[] addRows = getModel().batchCreateNewEntryRow("entryentity", size);
                for (int i = 0; i < addRows.length; i++) {
                    String label = groupLabels.get(i);
                    getModel().setValue("label", label, addRows[i]);
                    getModel().setValue("combofield", "1", addRows[i]);
                }
            }
        }
    }

}
