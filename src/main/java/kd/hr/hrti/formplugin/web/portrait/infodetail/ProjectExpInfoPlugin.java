/*
 * Shows one project entry, read-only, picked by the "currSize" index from the list in the "data"
 * parameter. afterCreateNewData fills the dates, name, role and duty, and chooses between
 * placeholder and date: "blank" or the start date, "sofar" or "to" plus the end date. Tips on
 * label3 are filled from the model's morelabel value, and preOpenForm forces view status.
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

public class ProjectExpInfoPlugin extends HRDynamicFormBasePlugin
        implements TipsListener {

    private static final Log LOG = LogFactory.getLog(ProjectExpInfoPlugin.class);

    private static final FormCommonService FORM_COMMON_SERVICE =
            FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void registerListener(EventObject evt) {

        super.registerListener(evt);

        Label label_3 = this.getControl("label3");

        // Registers this plugin for label3's tip events.
        label_3.addTipsListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        FormShowParameter fsp = this.getView().getFormShowParameter();
        List<Map<String, Object>> sortProjectExpList =
                (List<Map<String, Object>>)(fsp.getCustomParam("data"));
        int currSize = (Integer) fsp.getCustomParam("currSize");

        // For a list of 4, currSize 3 is the last entry and hides the separator "line".
        if (sortProjectExpList.size() == currSize + 1) {
            this.getView().setVisible(Boolean.FALSE, "line");
        }

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("sceneId", Long.valueOf("0"));
        // Label-service call with sceneId 0 as its only parameter, made on every load before the
        // fields are set.
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSLabelService", "getLabelBySceneIdAndBizObjId",
                new Object[]{paramMap});
        // the label query result is not used yet
        if (!CollectionUtils.isEmpty(resultMap) && "200".equals(resultMap.get("responseCode"))) {
        }

        Map<String, Object> projectExpInfo = sortProjectExpList.get(currSize);
        IDataModel model = this.getModel();

        // One try covers both dates, so a start date that fails to parse also leaves the end date
        // and its toggles untouched; the error is only logged.
        try {
            String startDate = (String) projectExpInfo.get("startdate");
            // A non-empty start date hides "blank"; otherwise the startdate field is hidden.
            if (HRStringUtils.isNotEmpty(startDate)) {
                model.setValue("startdate", HRDateTimeUtils.parseDate(startDate));
                this.getView().setVisible(Boolean.FALSE, "blank");
            } else {
                this.getView().setVisible(Boolean.FALSE, "startdate");
            }

            String endDate = (String) projectExpInfo.get("enddate");
            // A non-empty end date hides "sofar"; otherwise "to" and enddate are hidden together.
            if (HRStringUtils.isNotEmpty(endDate)) {
                model.setValue("enddate", HRDateTimeUtils.parseDate(endDate));
                this.getView().setVisible(Boolean.FALSE, "sofar");
            } else {
                this.getView().setVisible(Boolean.FALSE, "to", "enddate");
            }
        } catch (ParseException exception) {
            LOG.error("ParseException", exception);
        }

        model.setValue("name", projectExpInfo.get("name"));
        model.setValue("role", projectExpInfo.get("role"));
        String dutyText = (String) projectExpInfo.get("duty");
        // An empty or missing duty text is shown as "-".
        model.setValue("duty", HRStringUtils.isEmpty(dutyText) ? "-" : dutyText);

        this.getView().setVisible(Boolean.FALSE, "label3");

        this.getModel().updateCache();
    }

    public void beforeShowTips(BeforeShowTipsEvent evt) {

        // Sends label3's tip event, with the model's morelabel text, to
        // FormCommonService.showMoreLabel.
        FORM_COMMON_SERVICE.showMoreLabel(evt, "label3",
                (String) this.getModel().getValue("morelabel"));
    }

    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.hr.hrti.formplugin.web.portrait.infodetail."
                + "ProjectExpInfoPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forces view status so the entry cannot be edited.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
