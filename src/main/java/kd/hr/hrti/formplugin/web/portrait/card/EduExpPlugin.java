/*
 * Fills an education-experience card for the person whose id arrives in the parent view's custom
 * parameters "person". At registration the plugin attaches itself as the tips listener of label3,
 * so the hover tip can show the "morelabel" text stored during data binding. beforeBindData sets
 * the label texts and fetches the person's "hrpi_pereduexp" records through the external service.
 * It sorts them by admission date and hands them as JSON to the common form service, which builds
 * the detail panel. When there is no person or no record, the data panel and labels are hidden
 * instead. preOpenForm always opens the card read-only.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.common.util.CommUtils;
import kd.hr.hrti.formplugin.formservice.FormCommonService;
import kd.hr.hrti.formplugin.formservice.FormServiceFactory;

public class EduExpPlugin extends HRDynamicFormBasePlugin implements TipsListener{
    private static final Log LOG = LogFactory.getLog(EduExpPlugin.class);
    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);
    private static final FormCommonService FORM_COMMON_SERVICE = FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label label_3 = getControl("label3");
        // Without this registration beforeShowTips is never called for label3, so the extra-label
        // tip would not appear.
        label_3.addTipsListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // Parameters are read from the parent view, so this card only shows data when embedded in
        // a parent whose show parameters carry "person".
        if(!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("person"))) {
            IDataModel model = this.getModel();
            model.setValue("label1",ResManager.loadKDString("标签一","EduExpPlugin_0","hrmp-hrti-formplugin", new Object[0]));
            model.setValue("label2",ResManager.loadKDString("标签二","EduExpPlugin_1","hrmp-hrti-formplugin", new Object[0]));
            Label label_3 = getControl("label3");
            label_3.setText("+2");
            model.setValue("morelabel",ResManager.loadKDString("标签三、更多标签","EduExpPlugin_2","hrmp-hrti-formplugin", new Object[0]));

            // String.valueOf lets the id arrive as a number or a string; a non-numeric value makes
            // parseLong throw.
            long perId = Long.parseLong(String.valueOf(customParams.get("person")));
            List<Map<String, Object>> eduExpList = EXTERNAL_SERVICE.listPersonAttachs(perId, "hrpi_pereduexp");
            if(!CollectionUtils.isEmpty(eduExpList)) {
                List<Map<String, Object>> sortEduExpList = eduExpList.stream()
                        .sorted(Comparator.comparing(item -> item.get("admissiondate"), CommUtils.dateComparator()))
                        .collect(Collectors.toList());

                getView().setVisible(false, "emptyflex");
                FORM_COMMON_SERVICE.buildInfoDetailFlex(getView(),SerializationUtils.toJsonString(sortEduExpList),"hrti_eduexpinfo");
                // Returning here skips the hiding below; reaching that line means no person id or
                // an empty record list, and the labels already set stay in the model but are not
                // shown.
                return;
            }
        }
        getView().setVisible(Boolean.FALSE, "dataflex", "label1","label2","label3");
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // Passes the "morelabel" text set in beforeBindData; if that branch did not run, the value
        // passed is whatever the model holds, possibly null.
        FORM_COMMON_SERVICE.showMoreLabel(evt,"label3", (String) this.getModel().getValue("morelabel"));
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.hr.hrti.formplugin.web.portrait.card.EduExpPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forces view status so the card's fields cannot be edited.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
