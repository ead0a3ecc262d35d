/*
 * Shows one training entry, read-only, chosen by the "currSize" index from the list in the "data"
 * parameter. afterCreateNewData fills the dates with the same placeholder switching as the other
 * detail forms. It also fills the rounded training length, name, organizer, mode and certificate.
 * label3 tips come from the model's morelabel value, and preOpenForm forces view status.
 */
package kd.hr.hrti.formplugin.web.portrait.infodetail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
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
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.formplugin.formservice.FormCommonService;
import kd.hr.hrti.formplugin.formservice.FormServiceFactory;

public class TrainingExpInfoPlugin extends HRDynamicFormBasePlugin
        implements TipsListener {

    private static final Log LOG = LogFactory.getLog(TrainingExpInfoPlugin.class);

    private static final FormCommonService FORM_COMMON_SERVICE =
            FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void registerListener(EventObject evt) {

        super.registerListener(evt);

        Label label_3 = this.getControl("label3");

        // Registers this plugin as the tips listener of label3.
        label_3.addTipsListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        FormShowParameter fsp = this.getView().getFormShowParameter();
        List<Map<String, Object>> sortTrainingExpList =
                (List<Map<String, Object>>)(fsp.getCustomParam("data"));
        int currSize = (Integer) fsp.getCustomParam("currSize");

        // The separator "line" is hidden only when the shown entry is the last one in the list.
        if (sortTrainingExpList.size() == currSize + 1) {
            this.getView().setVisible(Boolean.FALSE, "line");
        }

        Map<String, Object> trainingExpInfo = sortTrainingExpList.get(currSize);
        IDataModel model = this.getModel();

        // A date that fails to parse is logged, and the date steps after it are skipped; the other
        // fields still fill.
        try {
            String startDate = (String) trainingExpInfo.get("startdate");
            if (HRStringUtils.isNotEmpty(startDate)) {
                model.setValue("startdate", HRDateTimeUtils.parseDate(startDate));
                this.getView().setVisible(Boolean.FALSE, "blank");
            } else {
                this.getView().setVisible(Boolean.FALSE, "startdate");
            }

            String endDate = (String) trainingExpInfo.get("enddate");
            if (HRStringUtils.isNotEmpty(endDate)) {
                model.setValue("enddate", HRDateTimeUtils.parseDate(endDate));
                this.getView().setVisible(Boolean.FALSE, "sofar");
            } else {
                this.getView().setVisible(Boolean.FALSE, "to", "enddate");
            }
        } catch (ParseException exception) {
            LOG.error("ParseException", exception);
        }

        // Worked through: 12.25 rounds to "12.3", while 4.96 gives "5.0", which ends in ".0", so
        // the value is rounded again to "5".
        BigDecimal bigDecimal = (BigDecimal) trainingExpInfo.get("trainlength");
        //按照四舍五入的规则保留最多一位小数，若小数点后有且只有一个0,则保留整数部分
        String str = bigDecimal.setScale(1, RoundingMode.HALF_UP).toString();
        //使用endsWith而不是contains的原因：若小数点后有且只有一个0,则可保证该0一定在末尾；
        // 而若contains(".0"),则无论小数位有多少个0都保留整数
        if (str.endsWith(".0")) {
            str = bigDecimal.setScale(0, RoundingMode.HALF_UP).toString();
        }
        Label label = this.getControl("trainlength");
        // Only a length that rounds to zero, such as 0.04, reaches "0". It hides the
        // schoolsystemflex block and leaves the trainlength label unset.
        if ("0".equals(str)) {
            this.getView().setVisible(Boolean.FALSE, "schoolsystemflex");
        } else {
            label.setText(str);
        }

        model.setValue("name", trainingExpInfo.get("name"));
        // Organizer becomes "-" both when it is missing and when its text is empty.
        String organizer = Objects.isNull(trainingExpInfo.get("organizer")) ?
                "-" : String.valueOf(trainingExpInfo.get("organizer"));
        model.setValue("organizer", HRStringUtils.isEmpty(organizer) ? "-" : organizer);
        model.setValue("trainmode", trainingExpInfo.get("trainmode_id"));
        String training = (String) trainingExpInfo.get("trainingcertificate");
        // An empty or missing certificate shows "-".
        model.setValue("trainingcertificate", HRStringUtils.isEmpty(training) ? "-" : training);

        this.getView().setVisible(Boolean.FALSE, "label3");

        this.getModel().updateCache();
    }

    public void beforeShowTips(BeforeShowTipsEvent evt) {

        // Hands the tip event, the label3 key and the model's morelabel text to the shared form
        // service.
        FORM_COMMON_SERVICE.showMoreLabel(evt, "label3",
                (String) this.getModel().getValue("morelabel"));
    }

    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.hr.hrti.formplugin.web.portrait.infodetail."
                + "TrainingExpInfoPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // View status keeps the training detail read-only.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
