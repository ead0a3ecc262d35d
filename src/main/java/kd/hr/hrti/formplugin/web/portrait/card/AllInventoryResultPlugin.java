/*
 * Shows an employee's talent review results as read-only rows. beforeBindData takes the employee
 * id from the custom parameters. showEntryEntity fetches the results with the
 * listReviewResultByEmployee business service. showCardEntry sorts them by actual finish date with
 * the newest first and writes them to entryentity in one batch. Afterwards the view is set to view
 * status and the model is marked unchanged.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class AllInventoryResultPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The caller must pass a Long under "employee". A missing value fails when it is unboxed.
        long employeeId = (Long) customParams.get("employee");
        this.showEntryEntity(employeeId);
        this.getView().setStatus(OperationStatus.VIEW);
        this.getModel().setDataChanged(false);
    }


    private void showEntryEntity(long employeeId) {
        DynamicObject[] dynamicObjects = (DynamicObject[]) HRMServiceHelper.invokeBizService("tdc", "tdcs", "IReviewResultService",
                "listReviewResultByEmployee", new Object[] { employeeId });
        // Only a non-empty result reaches showCardEntry. Otherwise the grid stays empty.
        if(HRArrayUtils.isNotEmpty(dynamicObjects)) {
            this.showCardEntry(dynamicObjects);
        }
    }

    private void showCardEntry(DynamicObject[] dynamicObjects) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        setter.addField("activename");
        setter.addField("type");
        setter.addField("finishtime");
        setter.addField("dimension");
        setter.addField("result");
        // Comparing b to a gives descending order by actfinishdate, so every record needs that
        // date.
        List<DynamicObject> collect = Arrays.stream(dynamicObjects)
                .sorted((a, b) -> b.getDate("actfinishdate").compareTo(a.getDate("actfinishdate")))
                .collect(Collectors.toList());
        collect.forEach(dynamicObject -> {
            // The dimension joins the two axis names. For example, x name "A" and y name "B" give
            // "A/B", and a null name becomes the text "null".
            String dimension = dynamicObject.getString("xdimname") + "/" + dynamicObject.getString("ydimname");
            // The values map in field order: activityname to activename, reviewtypename to type,
            // actfinishdate to finishtime and reviewposition to result.
            setter.addRow(new Object[]{dynamicObject.get("activityname"),dynamicObject.get("reviewtypename"), dynamicObject.get("actfinishdate"), dimension, dynamicObject.get("reviewposition") });
        });
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        this.getView().updateView("entryentity");
    }
}
