/*
 * Fills a read-only marriage and childbirth card from the person id that the parent view passes in
 * its custom parameters. beforeBindData looks up that person's personal info through the external
 * service and copies the two status ids into the model. preOpenForm forces view status, so the
 * values cannot be edited.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;

/**
 * Description: 婚育状况 插件
 */
public class MarriageAndChildInfoPlugin extends HRDynamicFormBasePlugin {

    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);

    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);


        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();

        Map<String, Object> customParams = parentShowParameter.getCustomParams();

        // No custom parameters, or a missing or blank "person" value, leaves both status fields
        // unset.
        if(CollectionUtils.isEmpty(customParams)){return;}

        Object perObj = customParams.get("person");

        if(Objects.isNull(perObj) || HRStringUtils.isEmpty(String.valueOf(perObj))){return;}

        // The value must be numeric text; anything else makes parseLong throw
        // NumberFormatException.
        Long perId = Long.parseLong(String.valueOf(perObj));

        Map<String, Object> personalInfo = EXTERNAL_SERVICE.queryPersonalInfo(perId);

        getModel().setValue("marriagestatus",personalInfo.get("marriagestatus_id"));
        getModel().setValue("procreatstatus",personalInfo.get("procreatstatus_id"));
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
