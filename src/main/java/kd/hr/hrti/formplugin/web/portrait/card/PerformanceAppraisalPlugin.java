/*
 * Shows an employee's yearly appraisal grades for the three years before the current one on a
 * custom control, and opens a modal with the full history when the result button is clicked.
 * afterBindData reads the employee id from the parent view's custom parameters, fetches yearly
 * records through a remote business service, keys them by start year and builds one row per recent
 * year. showAllResult reads the same parameter again on click, so both paths depend on the parent
 * view still carrying "employee".
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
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
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * Description: 绩效考核结果 插件
 */
public class PerformanceAppraisalPlugin extends HRDynamicFormBasePlugin {

    /**
     * Key of the vector control that opens the history; registered in registerListener and matched
     * in click.
     */
    private static final String BTN_RESULT = "btnresult";
    private static final String CONTROL_PERFORMANCE = "performancecontrol";
    /**
     * Range-type code passed to the service as its second argument to request yearly records.
     */
    private static final String RANGE_TYPE_YEAR = "40";
    private static final String YYYY = "yyyy";
    private static final String CHECK_START_DATE = "check_startdate";
    private static final String CHECK_END_DATE = "check_enddate";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        Vector viewBtn = this.getControl(BTN_RESULT);
        viewBtn.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject evt) {

        super.afterBindData(evt);

        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();

        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // Stays true only when the parent gives no "employee" value; it decides which of the empty
        // and data panels is shown, not whether any record came back.
        boolean empty=true;

        if(!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))){

            empty=false;

            long empId = Long.parseLong(String.valueOf(customParams.get("employee")));

            // 查询员工的年度绩效记录
            DynamicObject[] performanceList = (DynamicObject[]) HRMServiceHelper.invokeBizService(
                    "tdc", "tdcs", "IPerformanceService",
                    "listPerformanceByEmployee", new Object[]{empId, RANGE_TYPE_YEAR}
            );

            // 按考核开始年份归集，同一年份取考核结束日期较晚的记录
            Map<String, DynamicObject> map;
            if (HRArrayUtils.isNotEmpty(performanceList)) {

                // A year with several records keeps the one whose check_enddate is later; on equal
                // end dates before() is false, so the first one met is kept. For example, two
                // records starting in the same year, one ending mid-year and one at year end,
                // collapse to the year-end one.
                map = Arrays.stream(performanceList).collect(Collectors.toMap(
                        obj -> HRDateTimeUtils.format(obj.getDate(CHECK_START_DATE), YYYY),
                        Function.identity(), (v1, v2) -> v1.getDate(CHECK_END_DATE).before(v2.getDate(CHECK_END_DATE)) ? v2 : v1));

            } else {

                // An empty map makes every year below fall back to "-".
                map = new HashMap<>(16);

            }

            // 生成近三年年度
            List<String> threeYearsKeys = getThreeYearsKeys();

            // 封装绩效数据
            List<Map<String, Object>> dataList = new ArrayList<>(16);

            // Rows follow the order of getThreeYearsKeys, newest year first.
            for(String yearStr: threeYearsKeys){

                DynamicObject performance = map.get(yearStr);

                Map<String, Object> dataMap = new HashMap<>(16);

                // A year with no matching record shows "-" as its grade.
                dataMap.put("grade", Optional.ofNullable(performance).map(item -> item.getString("level")).orElse("-"));

                // Department and group stay empty, matching showGroup and showDept being false
                // below.
                dataMap.put("department", "");
                dataMap.put("group", "");
                dataMap.put("year", yearStr);

                dataList.add(dataMap);
            }

            List<String> tags=new ArrayList<>(16);
            Map<String, Object> dataMap=new HashMap<>(16);
            dataMap.put("tags",tags);
            dataMap.put("years",dataList);
            dataMap.put("showGroup",Boolean.FALSE);
            dataMap.put("showDept",Boolean.FALSE);
            dataMap.put("groupExcellentRanking",0);
            dataMap.put("deptExcellentRanking",0);

            CustomControl control = this.getControl(CONTROL_PERFORMANCE);
            // The control receives tags, the year rows, the display flags and zero rankings as one
            // map.
            control.setData(dataMap);
        }

        // With an employee but no records the data panel is still shown, holding three "-" rows.
        this.getView().setVisible(empty, "emptyflex");
        this.getView().setVisible(!empty, "dataflex");

    }

    // 生成近三年年度
    private List<String> getThreeYearsKeys(){
        // Each add moves the same Calendar back one more year, so if the current year is N the
        // list holds N-1, N-2 and N-3 in that order; the current year is never included.
        List<String> threeYearsKeys= Lists.newArrayList();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR,-1);
        threeYearsKeys.add(HRDateTimeUtils.format(calendar.getTime(), YYYY));

        calendar.add(Calendar.YEAR,-1);
        threeYearsKeys.add(HRDateTimeUtils.format(calendar.getTime(), YYYY));

        calendar.add(Calendar.YEAR,-1);
        threeYearsKeys.add(HRDateTimeUtils.format(calendar.getTime(), YYYY));

        return threeYearsKeys;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        String clickKey = source.getKey();

        // Only the history button is handled; any other source just passes through the parent
        // click.
        if(BTN_RESULT.equals(clickKey)){

            this.showAllResult();

        }
    }

    // 查看绩效历史结果
    private void showAllResult(){
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();

        Map<String, Object> customParams = parentShowParameter.getCustomParams();

        // Without an employee id the click does nothing.
        if(CollectionUtils.isEmpty(customParams) || Objects.isNull(customParams.get("employee"))){
            return;
        }

        long empId = Long.parseLong(String.valueOf(customParams.get("employee")));

        FormShowParameter formShowParameter = new FormShowParameter();

        formShowParameter.setFormId("hrti_allappraisaresult");
        // Opens as a modal dialog whose only custom parameter is the employee id.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        Map<String, Object> map=new HashMap<>(1);
        map.put("employee",empId);
        formShowParameter.setCustomParams(map);

        this.getView().showForm(formShowParameter);
    }
}
