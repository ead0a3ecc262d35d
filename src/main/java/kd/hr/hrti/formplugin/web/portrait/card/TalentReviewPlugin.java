/*
 * Shows an employee's latest talent review on a talent-map control. After binding, it fetches
 * every review result for the employee from the tdc service and keeps only those of the activity
 * with the latest finish date. Their grid-map JSON, each given the position number and activity
 * name, goes to the control. The button opens a modal form listing all results for the same
 * employee. Both paths read the employee id from the parent form's parameters.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class TalentReviewPlugin extends HRDynamicFormBasePlugin {

    private static final String BTN_RESULT = "btnresult";
    private static final String CONTROL_TALENTMAP = "talentmapcontrol";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector viewBtn = this.getControl(BTN_RESULT);
        // Clicks on the result button come back to click, which routes them by control key.
        viewBtn.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        boolean empty = true;
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            long empId = Long.parseLong(String.valueOf(customParams.get("employee")));
            // Calls the tdc review-result service by name with the employee id and casts its reply
            // to an entity array.
            DynamicObject[] reviewResults = (DynamicObject[]) HRMServiceHelper.invokeBizService("tdc", "tdcs", "IReviewResultService", "listReviewResultByEmployee", new Object[]{empId});
            if (!HRArrayUtils.isEmpty(reviewResults)) {
                empty = false;
                // 获得最新的一次盘点活动id
                Long latestReviewActivityId = Arrays.stream(reviewResults).max(Comparator.comparing(reviewResult -> reviewResult.getDate("actfinishdate"))).get().getLong("activityid");
                // 获得最新盘点活动的盘点结果
                List<DynamicObject> latestReviewResults = Arrays.stream(reviewResults).filter(reviewResult -> latestReviewActivityId.equals(reviewResult.getLong("activityid"))).collect(Collectors.toList());
                // 拼接结果数据列表
                List<JSONObject> dataList = new ArrayList<>(16);
                for (DynamicObject latestReviewResult : latestReviewResults) {
                    String gridmap = latestReviewResult.getString("gridmap_tag");
                    // gridmap_tag is parsed as a JSON object, which is then extended in place with
                    // a personInfo entry.
                    JSONObject gridMapJson = JSONObject.parseObject(gridmap);
                    Map<String, Object> personInfoMap = new HashMap<>(16);
                    personInfoMap.put("customNumber", latestReviewResult.getString("positionnumber"));
                    personInfoMap.put("calibrationName", latestReviewResult.getString("activityname"));
                    gridMapJson.put("personInfo", personInfoMap);
                    dataList.add(gridMapJson);
                }
                CustomControl control = this.getControl(CONTROL_TALENTMAP);
                // The control receives one JSON object per kept result, in the order of the
                // fetched array.
                control.setData(dataList);
            }
        }
        // empty stays true with no employee or no results, and then the empty area shows instead
        // of the data area.
        this.getView().setVisible(empty, "emptyflex");
        this.getView().setVisible(!empty, "dataflex");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String clickKey = source.getKey();
        if (BTN_RESULT.equals(clickKey)) {
            this.showAllResult();
        }
    }

    private void showAllResult() {
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // No form opens when the parent's parameters carry no employee.
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            long empId = Long.parseLong(String.valueOf(customParams.get("employee")));
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hrti_allinventoryresult");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> map = new HashMap<>(1);
            // The id is passed as a long under the same employee key that the cards read.
            map.put("employee", empId);
            formShowParameter.setCustomParams(map);
            this.getView().showForm(formShowParameter);
        }

    }


}
