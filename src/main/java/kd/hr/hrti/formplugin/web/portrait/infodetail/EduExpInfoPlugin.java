/*
 * Shows one education entry, read-only, from a list the opener passes as the "data" parameter,
 * with "currSize" as the index of the entry to show. preOpenForm sets view status.
 * afterCreateNewData copies dates, school length, school, education, degree and major into the
 * model and labels, and hides blocks that have nothing to show. The plugin also listens for tips
 * on label3 and fills them from the model's "morelabel" value.
 */
package kd.hr.hrti.formplugin.web.portrait.infodetail;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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

public class EduExpInfoPlugin extends HRDynamicFormBasePlugin
        implements TipsListener {

    private static final Log LOG = LogFactory.getLog(EduExpInfoPlugin.class);
    private static final FormCommonService FORM_COMMON_SERVICE =
            FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void registerListener(EventObject evt) {

        super.registerListener(evt);

        // Registers this plugin as the tips listener on label3, so beforeShowTips and
        // afterShowTips are called for it.
        Label label_3 = this.getControl("label3");

        label_3.addTipsListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        FormShowParameter fsp = this.getView().getFormShowParameter();
        List<Map<String, Object>> sortEduExpList =
                (List<Map<String, Object>>)(fsp.getCustomParam("data"));
        int currSize = (Integer) fsp.getCustomParam("currSize");

        // Hides the separator below the last entry: with a list of 3 and currSize 2, size equals
        // currSize + 1 and "line" is hidden.
        if (sortEduExpList.size() == currSize + 1) {
            this.getView().setVisible(Boolean.FALSE, "line");
        }

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("sceneId", Long.valueOf("0"));
        // Calls getLabelBySceneIdAndBizObjId of IHRCSLabelService in the hrcs app, with a map
        // holding only sceneId 0. This runs on each load, before any field is set.
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSLabelService", "getLabelBySceneIdAndBizObjId",
                new Object[]{paramMap});
        // the label query result is not used yet
        if (!CollectionUtils.isEmpty(resultMap) && "200".equals(resultMap.get("responseCode"))) {
        }

        Map<String, Object> eduExpInfo = sortEduExpList.get(currSize);
        IDataModel model = this.getModel();

        // Both dates share one try block, so if the admission date fails to parse, the graduation
        // date is not set either. The failure is only logged and the rest of the form still fills.
        try {
            Object admissionDate = eduExpInfo.get("admissiondate");
            if (!(Objects.isNull(admissionDate))) {
                model.setValue("admissiondate",
                        HRDateTimeUtils.parseDate((String)admissionDate));
            }
            Object gradutionDate = eduExpInfo.get("gradutiondate");
            if (!(Objects.isNull(gradutionDate))) {
                model.setValue("gradutiondate",
                        HRDateTimeUtils.parseDate((String)gradutionDate));
            }
        } catch (Exception exception) {
            LOG.error("ParseException", exception);
        }

        // A missing value and a value that rounds to zero both hide the schoolsystemflex block.
        // For example, 0.04 gives "0.0", then "0", and is hidden, while 0.3 shows "0.3".
        Object schoolSystem = eduExpInfo.get("schoolsystem");
        if (!(Objects.isNull(schoolSystem))) {
            // Rounds half up: 3.45 gives "3.5" and 3.44 gives "3.4". When the one-decimal
            // text ends in ".0", the original value is rounded again to an integer, so 2.96 shows
            // as "3".
            BigDecimal bigDecimal = (BigDecimal) schoolSystem;
            //按照四舍五入的规则保留最多一位小数，若小数点后有且只有一个0,则保留整数部分
            String str = bigDecimal.setScale(1, RoundingMode.HALF_UP).toString();
            //使用endsWith而不是contains的原因：若小数点后有且只有一个0,则可保证该0一定在末尾；
            // 而若contains(".0"),则无论小数位有多少个0都保留整数
            if (str.endsWith(".0")) {
                str = bigDecimal.setScale(0, RoundingMode.HALF_UP).toString();
            }
            if ("0".equals(str)) {
                this.getView().setVisible(Boolean.FALSE, "schoolsystemflex");
            } else {
                Label schoolSystemLabel = this.getControl("schoolsystem");
                schoolSystemLabel.setText(str);
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, "schoolsystemflex");
        }

        Label name = this.getControl("name");
        Object graduateSchool = eduExpInfo.get("graduateschool");
        // When graduateschool is absent, the name label keeps its form default; an empty string
        // shows "-".
        if (!Objects.isNull(graduateSchool)) {
            name.setText(HRStringUtils.isEmpty(String.valueOf(graduateSchool)) ? "-" :
                    graduateSchool.toString());
        }

        model.setValue("education", eduExpInfo.get("education_id"));
        model.setValue("degree", eduExpInfo.get("degree_id"));
        Object major = eduExpInfo.get("major");
        String secondMajor = (String) eduExpInfo.get("secondmajor");

        // With major "Math" and second major "Physics" the text is "Math、Physics". With no second
        // major only the major is used, and when that is empty too the field shows "-".
        String majorStr = HRStringUtils.isEmpty(secondMajor) ?
                (String) major : major + "、" + secondMajor;
        model.setValue("major", HRStringUtils.isEmpty(majorStr) ? "-" : majorStr);

        this.getView().setVisible(Boolean.FALSE, "label3");

        // Runs after all the setValue calls, so the cached model holds the filled values.
        this.getModel().updateCache();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forces view status, so the form opens read-only whatever status the opener asked for.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    public void beforeShowTips(BeforeShowTipsEvent evt) {

        // Hands the tip event, the label3 key and the model's morelabel text to
        // FormCommonService.showMoreLabel.
        FORM_COMMON_SERVICE.showMoreLabel(evt, "label3",
                (String) this.getModel().getValue("morelabel"));
    }

    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.hr.hrti.formplugin.web.portrait.infodetail."
                + "EduExpInfoPlugin.afterShowTips(AfterShowTipsEvent)");
    }

}
