/*
 * Fills the training-experience card for the person id in the parent form's parameters. It sets
 * fixed tag texts, loads the person's training records and sorts them by start date. It then hands
 * them as JSON to a shared service that builds the detail area with the training-info form.
 * Hovering the third tag shows the text stored in morelabel through the same service. Without a
 * person or records, the data area and tags are hidden.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.Comparator;
import java.util.Date;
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

/**
 * 培训经历
 */
public class TrainingExpPlugin extends HRDynamicFormBasePlugin implements TipsListener {

    private static final Log LOG = LogFactory.getLog(TrainingExpPlugin.class);
    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);
    private static final FormCommonService FORM_COMMON_SERVICE = FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label label_3 = this.getControl("label3");
        // Tips on label3 come to beforeShowTips, which reads the morelabel field set during
        // binding.
        label_3.addTipsListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // Keyed by person, unlike the employee key that the other portrait cards read.
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("person"))) {
            IDataModel model = this.getModel();
            model.setValue("label1", ResManager.loadKDString("标签一", "TrainingExpPlugin_0", "hrmp-hrti-formplugin", new Object[0]));
            model.setValue("label2", ResManager.loadKDString("标签二", "TrainingExpPlugin_1", "hrmp-hrti-formplugin", new Object[0]));
            Label label_3 = this.getControl("label3");
            // label3 shows a fixed count text, while the full tag text is kept in morelabel for
            // the tip.
            label_3.setText("+2");
            model.setValue("morelabel", ResManager.loadKDString("标签三、更多标签", "TrainingExpPlugin_2", "hrmp-hrti-formplugin", new Object[0]));

            long perId = Long.parseLong(String.valueOf(customParams.get("person")));
            // Training records are read as maps from the hrpi_emptrainfile entity for this person.
            List<Map<String, Object>> trainingExpList = EXTERNAL_SERVICE.listPersonAttachs(perId,"hrpi_emptrainfile");
            if (!CollectionUtils.isEmpty(trainingExpList)) {
                // 根据培训开始日期排序
                List<Map<String, Object>> sortTrainingExpList = trainingExpList.stream().sorted(Comparator.comparing(item -> (Date) item.get("startdate"), CommUtils.dateComparator()))
                        .collect(Collectors.toList());
                // Records are ordered by their startdate values with the shared date comparator,
                // and the sorted list is serialized to a JSON string before being passed on.
                this.getView().setVisible(false, "emptyflex");
                FORM_COMMON_SERVICE.buildInfoDetailFlex(this.getView(), SerializationUtils.toJsonString(sortTrainingExpList), "hrti_trainingexpinfo");
                // Returning here keeps the data area and the tags visible.
                return;
            }
        }

        // Reached without a person or with no records; the three tags are hidden along with the
        // data area.
        this.getView().setVisible(Boolean.FALSE, "dataflex", "label1", "label2", "label3");

    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // morelabel is read from the model when the tip is requested, so the tip shows whatever
        // binding stored there.
        FORM_COMMON_SERVICE.showMoreLabel(evt, "label3", (String) this.getModel().getValue("morelabel"));
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        // Only logs the method name; nothing else happens after a tip shows.
        LOG.info("kd.hr.hrti.formplugin.web.portrait.card.TrainingExpPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
