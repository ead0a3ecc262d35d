/*
 * Shows a tag cloud of labels for the employee id passed by the parent view, and can open a modal
 * list of all labels. afterBindData finds the employee's label main object and asks the hrcs label
 * service for that object's labels in a fixed scene. It orders the labels by bizIndex, keeps at
 * most twenty, and sends them with event fields to the kdtagcloud custom control. If the service
 * fails, the cloud is empty; if no employee is given, the data area and showall are hidden.
 * Clicking showall passes the parent's custom parameters to the modal form.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;

/**
 * 标签云
 */
public class LabelCloudPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(LabelCloudPlugin.class);
    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Vector vector = getControl("showall");
        // Without this listener, clicks on the showall icon never reach click.
        vector.addClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // With no employee id, the data panel and showall are hidden and no service is called.
        if (CollectionUtils.isEmpty(customParams) || Objects.isNull(customParams.get("employee"))) {
            this.getView().setVisible(Boolean.FALSE, "dataflex", "showall");
            return;
        }

        CustomControl kdTagCloud = this.getView().getControl("kdtagcloud");
        // 初始化标签云数据
        Map<String, Object> sendData = Maps.newHashMap();
        // Envelope fields sent with the label list; eventName and eventStatus tell the control
        // this is the initial load, and times carries the current milliseconds.
        sendData.put("code", 200);
        sendData.put("success", true);
        sendData.put("eventName", "loadLabelCloud");
        sendData.put("eventStatus", "init");
        sendData.put("times", System.currentTimeMillis());

        List<Map<String, Object>> data = Lists.newArrayList();
        Map<String, Object> paramMap = Maps.newHashMap();
        // Fixed scene id; the service call pairs it with the employee's label main object id.
        paramMap.put("sceneId", 1868803031756198912L);
        long employeeId = Long.parseLong(String.valueOf(customParams.get("employee")));
        DynamicObject mainObj = EXTERNAL_SERVICE.queryTalaLabelMainObjId(employeeId);
        // Returning here skips setData and leaves emptyflex visible, so the card shows its no-data
        // state.
        if (mainObj == null) {
            return;
        }
        Long id = mainObj.getLong("id");
        paramMap.put("id", id);
        try {
            Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSLabelService", "getLabelBySceneIdAndBizObjId", new Object[]{paramMap});
            LOG.info("getLabelBySceneIdAndBizObjId##{}", resultMap);
            // Anything other than the string "200" in responseCode, or an empty result, yields an
            // empty cloud.
            if (CollectionUtils.isEmpty(resultMap) || !"200".equals(resultMap.get("responseCode"))) {
                buildDefaultData(data, Lists.newArrayList());
            } else {
                List<Map<String, Object>> resultList = (List<Map<String, Object>>) resultMap.get("resultList");
                List<Map<String, Object>> labelMapList = new ArrayList<>();
                // Labels from every result entry are flattened into one list before sorting.
                if (!CollectionUtils.isEmpty(resultList)) {
                    // init最多返回20个标签
                    labelMapList = resultList.stream().flatMap(p -> ((List<Map<String, Object>>) p.get("labels")).stream()).collect(Collectors.toList());
                    // 排序
                    Collections.sort(labelMapList, (p1, p2) -> {
                        // Entries without a bizIndex sort last, after the zeros.
                        if (p1.get("bizIndex") == null || p2.get("bizIndex") == null) {
                            return Boolean.compare(p1.get("bizIndex") == null, p2.get("bizIndex") == null);
                        }
                        // Example: bizIndex values 3, 0, null, 1 sort to 1, 3, 0, null. A bizIndex
                        // that is not a Long throws here, and the catch below then sends an empty
                        // cloud.
                        if ((long) p1.get("bizIndex") == 0) {
                            return (long) p2.get("bizIndex") == 0 ? 0 : 1;
                        }
                        if ((long) p2.get("bizIndex") == 0) {
                            return -1;
                        }
                        return Long.compare((long) p1.get("bizIndex"), (long) p2.get("bizIndex"));
                    });
                    // Keeps the first twenty labels after sorting, or fewer when fewer exist.
                    labelMapList = labelMapList.subList(0, Math.min(labelMapList.size(), 20));
                }
                // 构建标签云数据
                buildDefaultData(data, labelMapList);
                LOG.info("data:{}, labelMapList:{}", data, labelMapList);
            }
        } catch (Exception exception) {
            LOG.error("getLabelBySceneIdAndBizObjId##", exception);
            buildDefaultData(data, Lists.newArrayList());
        }
        // 标签云数据
        sendData.put("data", data);
        // emptyflex is hidden after this on every path that reaches setData, including the empty
        // fallbacks.
        kdTagCloud.setData(sendData);
        // 设置暂无数据文案隐藏
        this.getView().setVisible(Boolean.FALSE, "emptyflex");
    }

    /**
     * Converts each label into a map holding a name and a weight and appends it to data.
     */
    private void buildDefaultData(List<Map<String, Object>> data, List<Map<String, Object>> labelList) {
        for (int i = 0; i < labelList.size(); i++) {
            Map<String, Object> map = Maps.newHashMap();
            String type = (String) labelList.get(i).get("type");
            // Type "10" takes labelValueName and type "20" takes labelBizValue, with the text
            // "null" when that value is missing. Any other type gives a map with only a weight.
            if ("10".equals(type)) {
                Object labelValueName = labelList.get(i).get("labelValueName");
                map.put("lableName", labelValueName == null ? "null" : labelValueName);
            } else if ("20".equals(type)) {
                Object labelBizValue = labelList.get(i).get("labelBizValue");
                map.put("lableName", labelBizValue == null ? "null" : labelBizValue);
            }
            // Weight is bizIndex parsed as an int, defaulting to 0 when absent; for example,
            // bizIndex 5 gives weight 5.
            map.put("weight", Integer.parseInt(Objects.toString(labelList.get(i).get("bizIndex"), "0")));
            data.add(map);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        if ("showall".equals(controlKey)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("hrti_alllabel");
            OpenStyle openStyle = new OpenStyle();
            //以模态窗口弹出
            openStyle.setShowType(ShowType.Modal);
            parameter.setOpenStyle(openStyle);
            FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
            Map<String, Object> customParams = parentShowParameter.getCustomParams();
            // Passing the parent's parameters on gives hrti_alllabel the same employee id.
            parameter.setCustomParams(customParams);
            this.getView().showForm(parameter);
        }
    }

}
