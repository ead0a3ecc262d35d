/*
 * Shows or hides the salary-grade card for the employee id in the parent form's parameters. When
 * the salary query returns a non-empty map, the model cache is updated and the empty area hidden.
 * Otherwise, or when there is no employee, the data area is hidden instead. The form opens in view
 * status.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.BizApplicationService;

/**
 * 薪资档位
 */
public class SalaryLevelViewPlugin extends HRDynamicFormBasePlugin implements ClickListener {
    private static final BizApplicationService BIZ_SERVICE = ServiceFactory.getService(BizApplicationService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            Long empId = Long.valueOf(String.valueOf(customParams.get("employee")));
            // Only whether the returned map has entries is used here.
            Map<String, Object> queryData = BIZ_SERVICE.querySalaryData(empId);
            if (!CollectionUtils.isEmpty(queryData)) {
                this.getModel().updateCache();
                this.getView().setVisible(Boolean.FALSE, "emptyflex");
                return;
            }
        }
        // Reached both when the parent has no employee and when the query returns an empty map.
        this.getView().setVisible(Boolean.FALSE, "dataflex");

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }


}
