/*
 * Shows one previous-work entry, read-only, taken by index "currSize" from the list in the "data"
 * parameter. afterCreateNewData fills the dates, unit, department, position and job description.
 * It also switches the date placeholders, showing either "blank" or the start date, and either
 * "sofar" or the end date. preOpenForm forces view status, and label3 tips are filled from the
 * model's morelabel value.
 */
package kd.hr.hrti.formplugin.web.portrait.infodetail;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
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
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.formplugin.formservice.FormCommonService;
import kd.hr.hrti.formplugin.formservice.FormServiceFactory;

public class PreWorkExpInfoPlugin extends HRDynamicFormBasePlugin
        implements TipsListener {

    private static final Log LOG = LogFactory.getLog(PreWorkExpInfoPlugin.class);

    private static final FormCommonService FORM_COMMON_SERVICE =
            FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void registerListener(EventObject evt) {

        super.registerListener(evt);

        Label label_3 = this.getControl("label3");

        // Makes this plugin receive the tip events of label3.
        label_3.addTipsListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        FormShowParameter fsp = this.getView().getFormShowParameter();
        List<Map<String, Object>> sortPreWorkExpList =
                (List<Map<String, Object>>)(fsp.getCustomParam("data"));
        int currSize = (Integer) fsp.getCustomParam("currSize");

        // Hides the separator only for the last entry, when currSize is size - 1.
        if (sortPreWorkExpList.size() == currSize + 1) {
            this.getView().setVisible(Boolean.FALSE, "line");
        }

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("sceneId", Long.valueOf("0"));
        // Same label-service call as in the other detail forms, with sceneId 0 as the only
        // parameter.
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSLabelService", "getLabelBySceneIdAndBizObjId",
                new Object[]{paramMap});
        // the label query result is not used yet
        if (!CollectionUtils.isEmpty(resultMap) && "200".equals(resultMap.get("responseCode"))) {
        }

        IDataModel model = this.getModel();
        Map<String, Object> preWorkExpInfo = sortPreWorkExpList.get(currSize);

        // A parse failure is logged and skips the remaining date steps: if the start date fails,
        // the end date and its "sofar" switch are not handled.
        try {
            String startDate = (String) preWorkExpInfo.get("startdate");
            // A start date hides the "blank" placeholder; an empty or missing one hides the
            // startdate field instead, so only one of the two is hidden.
            if (HRStringUtils.isNotEmpty(startDate)) {
                model.setValue("startdate", HRDateTimeUtils.parseDate(startDate));
                this.getView().setVisible(Boolean.FALSE, "blank");
            } else {
                this.getView().setVisible(Boolean.FALSE, "startdate");
            }
            String endDate = (String) preWorkExpInfo.get("enddate");
            // With an end date, "sofar" is hidden. Without one, the "to" text and the enddate
            // field are hidden, leaving "sofar" in view.
            if (HRStringUtils.isNotEmpty(endDate)) {
                model.setValue("enddate", HRDateTimeUtils.parseDate(endDate));
                this.getView().setVisible(Boolean.FALSE, "sofar");
            } else {
                this.getView().setVisible(Boolean.FALSE, "to", "enddate");
            }
        } catch (ParseException exception) {
            LOG.error("ParseException", exception);
        }

        model.setValue("unitname", preWorkExpInfo.get("unitname"));
        model.setValue("department", preWorkExpInfo.get("department"));
        model.setValue("position", preWorkExpInfo.get("position"));
        String jobDescText = (String)preWorkExpInfo.get("jobdesc");
        // An empty or missing job description shows "-".
        model.setValue("jobdesc", HRStringUtils.isEmpty(jobDescText) ? "-" : jobDescText);

        this.getView().setVisible(Boolean.FALSE, "label3");

        this.getModel().updateCache();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // View status keeps this detail form read-only.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    public void beforeShowTips(BeforeShowTipsEvent evt) {

        // Passes the tip event, the label3 key and the model's morelabel text to the shared form
        // service.
        FORM_COMMON_SERVICE.showMoreLabel(evt, "label3",
                (String) this.getModel().getValue("morelabel"));
    }

    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.hr.hrti.formplugin.web.portrait.infodetail."
                + "PreWorkExpInfoPlugin.afterShowTips(AfterShowTipsEvent)");
    }

}
