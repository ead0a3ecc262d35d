/*
 * Fills a read-only card with one person's previous work history. beforeBindData resets the three
 * label texts and the morelabel value, then fetches the person's prior work records from the
 * external service. It orders them by startdate and passes them as a JSON string to the shared
 * form service with the detail form key hrti_preworkexpinfo. Without a person or without records
 * it hides the data area and the labels instead. The label3 tip later shows the morelabel text
 * held in the model.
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

/**
 * 类描述：前序工作履历卡片插件
 */
public class PreWorkExpPlugin extends HRDynamicFormBasePlugin implements TipsListener {
    private static final Log LOG = LogFactory.getLog(PreWorkExpPlugin.class);

    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);
    private static final FormCommonService FORM_COMMON_SERVICE = FormServiceFactory.getService(FormCommonService.class);


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label label_3 = this.getControl("label3");
        // Wires label3 to this plugin so that its tip requests reach beforeShowTips.
        label_3.addTipsListener(this);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("person"))) {
            IDataModel model = this.getModel();
            // 重设label展示值
            model.setValue("label1", ResManager.loadKDString("标签一", "PreWorkExpPlugin_0", "hrmp-hrti-formplugin"));
            model.setValue("label2", ResManager.loadKDString("标签二", "PreWorkExpPlugin_1", "hrmp-hrti-formplugin"));
            Label label_3 = this.getControl("label3");
            // label3 shows the fixed text "+2", whatever the number of records.
            label_3.setText("+2");
            model.setValue("morelabel", ResManager.loadKDString("标签三、更多标签", "PreWorkExpPlugin_2", "hrmp-hrti-formplugin"));


            // 获取人员标识
            long perId = Long.parseLong(String.valueOf(customParams.get("person")));
            //调用外部服务，获取人员前序工作履历数据
            List<Map<String, Object>> preWorkExpList = EXTERNAL_SERVICE.listPersonAttachs(perId, "hrpi_preworkexp");

            // The labels above are set before this check, so they are filled even when they end up
            // hidden below.
            if (!CollectionUtils.isEmpty(preWorkExpList)) {

                // Records are ordered by startdate with the shared CommUtils date comparator
                // before serialising, so the detail area receives them in that order.
                List<Map<String, Object>> sortPreWorkExpList = preWorkExpList
                        .stream()
                        .sorted(Comparator.comparing(item -> item.get("startdate"), CommUtils.dateComparator()))
                        .collect(Collectors.toList());
                // emptyflex is hidden only when records exist; in both else branches its
                // visibility is left unchanged.
                this.getView().setVisible(false, "emptyflex");
                // The sorted list is serialised to JSON and handed over together with the detail
                // form key; turning it into rows is left to the shared form service.
                FORM_COMMON_SERVICE.buildInfoDetailFlex(this.getView(), SerializationUtils.toJsonString(sortPreWorkExpList),"hrti_preworkexpinfo");
            } else {
                this.getView().setVisible(Boolean.FALSE, "dataflex", "label1", "label2", "label3");
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, "dataflex", "label1", "label2", "label3");
        }
    }

    /**
     * 给显示的更多标签，弹出更多信息框
     *
     * @param evt
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // Reads the tip text from the morelabel model field set in beforeBindData, not from the
        // page cache.
        FORM_COMMON_SERVICE.showMoreLabel(evt,"label3",(String) this.getModel().getValue("morelabel"));
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.hr.hrti.formplugin.web.portrait.card.PreWorkExpPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    /**
     * 加载卡片数据的时候，设置卡片窗口状态为只读
     *
     * @param args
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
