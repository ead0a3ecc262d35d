/*
 * Fills a read-only grid with an employee's performance results before the form binds its data.
 * beforeBindData reads the employee id from the form's custom parameters. showEntryEntity fetches
 * the records with the listPerformanceByEmployee business service, sorts them by start date with
 * the newest first, and writes them to entryentity in one batch. After loading, the view is set to
 * view status and the model's changed flag is cleared, so the loaded rows are not treated as
 * edits.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class AllAppraisalResultPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The caller must put a Long under "employee". A missing value fails when it is unboxed.
        long employeeId = (Long) customParams.get("employee");
        this.showEntryEntity(employeeId);

        // This runs after the rows are loaded. Clearing the changed flag afterwards means the
        // filled grid is not seen as unsaved input.
        this.getView().setStatus(OperationStatus.VIEW);
        this.getModel().setDataChanged(false);
    }

    private void showEntryEntity(long employeeId) {
        DynamicObject[] performanceList = (DynamicObject[]) HRMServiceHelper.invokeBizService("tdc", "tdcs", "IPerformanceService",
                "listPerformanceByEmployee", new Object[]{employeeId, null });
        // A null or empty result leaves the grid without rows.
        if(HRArrayUtils.isEmpty(performanceList)) {
            return;
        }
        // check_startdate排序
        List<DynamicObject> sortedPList = Arrays.stream(performanceList).sorted(Comparator.comparing((DynamicObject d) -> d.getDate("check_startdate"), Comparator.reverseOrder())).collect(
                Collectors.toList());

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The six fields added next fix the column order that every row array below must follow.
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        setter.addField("activityname");
        setter.addField("range");
        setter.addField("rangetype");
        setter.addField("grade");
        setter.addField("score");
        setter.addField("rank");
        sortedPList.forEach(dynamicObject -> {
            Date startDate = dynamicObject.getDate("check_startdate");
            Date endDate = dynamicObject.getDate("check_enddate");
            // The cycle text joins both dates as yyyy-MM-dd through a localized template. For
            // example, dates 2023-01-01 and 2023-06-30 give "2023-01-01 至 2023-06-30".
            String cycle = ResManager.loadKDString("{0} 至 {1}", "AllAppraisalResultPlugin_0", "hrmp-hrti-formplugin",
                    HRDateTimeUtils.format(startDate, "yyyy-MM-dd"),HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
            BigDecimal score = dynamicObject.getBigDecimal("score");
            String scoreStr;
            // Null and zero both show as "0". BigDecimal.equals also compares scale, so 0.00 is
            // not equal to ZERO and prints as "0.00". Other scores are rounded half up to two
            // places, so 87.456 becomes "87.46".
            if(score == null || BigDecimal.ZERO.equals(score)) {
                scoreStr = "0";
            } else {
                scoreStr = score.setScale(2, RoundingMode.HALF_UP).toString();
            }
            // The values map in field order: checkname to activityname, cycle to range, level to
            // grade and scoreStr to score. rank is always left blank.
            setter.addRow(new Object[]{dynamicObject.getString("checkname"), cycle, dynamicObject.getString("rangetype"),
                    dynamicObject.getString("level"), scoreStr, ""});
        });
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        // Only the entry grid is refreshed, so the client sees the new rows.
        this.getView().updateView("entryentity");
    }

}
