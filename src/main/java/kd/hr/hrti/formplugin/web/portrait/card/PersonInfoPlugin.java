/*
 * Fills a read-only personal profile header: number, name, gender, organisation, photo, age,
 * position, job and job-grade tenure, plus a mobile number and company email that start masked.
 * afterCreateNewData needs both the person and the employee id from the parent view's custom
 * parameters. It hides every contact control, then showBaseInfo and showNumberNameGenderHeadPic
 * load the person data and showJobInfo loads the employee's job record. The four eye buttons
 * registered in registerListener switch between the masked and plain contact labels in click.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.bussiness.domain.portrait.enums.APositionTypeEnum;

/**
 * Description: 人员基本信息插件
 */
public class PersonInfoPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(PersonInfoPlugin.class);

    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parentFormShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentFormShowParameter.getCustomParams();
        Object perId = customParams.get("person");
        Object empId = customParams.get("employee");

        // 关键参数的id为null
        if (Objects.isNull(perId) || Objects.isNull(empId)) {
            // If either id is missing nothing is loaded, and the form keeps its designed defaults.
            return;
        }

        // Both ids must be numeric text for parseLong. All contact controls are hidden next;
        // showBaseInfo shows again only the masked label and open-eye button for each contact
        // value it finds.
        long personId = Long.parseLong(perId.toString());
        long employeeId = Long.parseLong(empId.toString());

        // 手机号、邮箱都看不见
        this.getView().setVisible(Boolean.FALSE, "mobileeyeclose", "emaileyeclose", "mobileeyeopen", "emaileyeopen", "companyemail", "mobile");

        // 加载界面信息
        this.showBaseInfo(personId);
        this.showJobInfo(employeeId);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button mobileEyeOpen = this.getView().getControl("mobileeyeopen");
        mobileEyeOpen.addClickListener(this);
        Button mobileEyeClose = this.getView().getControl("mobileeyeclose");
        mobileEyeClose.addClickListener(this);
        Button emailEyeOpen = this.getView().getControl("emaileyeopen");
        emailEyeOpen.addClickListener(this);
        Button emailEyeClose = this.getView().getControl("emaileyeclose");
        emailEyeClose.addClickListener(this);
    }

    public void click(EventObject evt) {

        Control source = (Control) evt.getSource();
        // Each eye button hides itself and shows its counterpart, so once a contact row is shown
        // exactly one of its two buttons is visible. Opening shows the plain label; closing
        // returns to the asterisk label.
        if (source.getKey().equals("mobileeyeopen")) {
            this.getView().setVisible(Boolean.FALSE, "mobileeyeopen", "mobilehidden");
            this.getView().setVisible(Boolean.TRUE, "mobileeyeclose", "mobile");
        }

        if (source.getKey().equals("mobileeyeclose")) {
            this.getView().setVisible(Boolean.FALSE, "mobileeyeclose", "mobile");
            this.getView().setVisible(Boolean.TRUE, "mobileeyeopen", "mobilehidden");
        }

        if (source.getKey().equals("emaileyeopen")) {
            this.getView().setVisible(Boolean.FALSE, "emaileyeopen", "companyemailhidden");
            this.getView().setVisible(Boolean.TRUE, "emaileyeclose", "companyemail");
        }

        if (source.getKey().equals("emaileyeclose")) {
            this.getView().setVisible(Boolean.FALSE, "emaileyeclose", "companyemail");
            this.getView().setVisible(Boolean.TRUE, "emaileyeopen", "companyemailhidden");
        }
    }

    // 展示档案的基本信息和联系方式
    private void showBaseInfo(long personId) {

        // Basic fields load first; a null or empty contact map then stops here, and both contact
        // rows stay hidden.
        Map<String, Object> personContact;
        // 展示工号、姓名、性别、头像等基本信息
        this.showNumberNameGenderHeadPic(personId);

        // 展示人员联系方式
        personContact = EXTERNAL_SERVICE.getPersonContact(personId);

        if (CollectionUtils.isEmpty(personContact)) {
            return;
        }

        Label mobileLabel = this.getControl("mobile");
        Label mobileHiddenLabel = this.getControl("mobilehidden");
        String mobile = personContact.get("phone") == null ? "" : personContact.get("phone").toString();
        // Values of three characters or fewer are neither set nor shown, so that row stays fully
        // hidden. For longer values only the masked label and open-eye button appear; the plain
        // label waits for a click.
        if (!HRStringUtils.isEmpty(mobile) && mobile.length() > 3) {
            mobileLabel.setText(mobile);
            mobileHiddenLabel.setText(this.format(mobile));
            getView().setVisible(Boolean.TRUE, "mobileeyeopen", "mobilehidden");
        }

        Label emailLabel = this.getControl("companyemail");
        Label emailHiddenLabel = this.getControl("companyemailhidden");
        String email = personContact.get("busemail") == null ? "" : personContact.get("busemail").toString();
        // The business email follows the same length rule and the same masked-first display as the
        // mobile.
        if (!HRStringUtils.isEmpty(email) && email.length() > 3) {
            emailLabel.setText(email);
            emailHiddenLabel.setText(this.format(email));
            getView().setVisible(Boolean.TRUE, "emaileyeopen", "companyemailhidden");
        }
    }

    /**
     * Replaces each character with an asterisk and keeps the length, so an 11-character mobile
     * becomes 11 asterisks. Empty input gives three asterisks, though showBaseInfo never passes an
     * empty value.
     */
    private String format(String info) {
        if (HRStringUtils.isEmpty(info)) {
            return "***";
        }
        StringBuilder str = new StringBuilder();

        for (int i = 0; i < info.length(); i++) {
            str.append("*");
        }

        return str.toString();
    }

    // 展示工号、姓名、性别、头像等基本信息
    private void showNumberNameGenderHeadPic(long personId) {

        Map<String, Object> perInfoMap = EXTERNAL_SERVICE.getPersonInfo(personId);
        // An empty info map leaves all basic fields unset, with their icons still visible.
        if (HRObjectUtils.isEmpty(perInfoMap)) {
            return;
        }

        Long gender_id = (Long) perInfoMap.get("gender_id");
        // A null or zero id hides both the icon and the field instead of showing an empty value;
        // adminorg below follows the same rule.
        if (Objects.isNull(gender_id) || gender_id == 0) {
            this.getView().setVisible(Boolean.FALSE, "gendericon", "gender");
        } else {
            this.getModel().setValue("gender", gender_id);
        }

        Long adminOrg_id = (Long) perInfoMap.get("adminorg_id");
        if (Objects.isNull(adminOrg_id) || adminOrg_id == 0) {
            this.getView().setVisible(Boolean.FALSE, "orgicon", "adminorg");
        } else {
            this.getModel().setValue("adminorg", adminOrg_id);
        }

        // 展示头像
        this.getView().getModel().setValue("headimg", perInfoMap.get("headsculpture") == null ? "" : perInfoMap.get("headsculpture"));

        // 展示工号
        Label numberLabel = this.getControl("number");
        numberLabel.setText(perInfoMap.get("number") == null ? "" : perInfoMap.get("number").toString());

        // 展示姓名
        Label nameLabel = this.getControl("name");
        nameLabel.setText(perInfoMap.get("name") == null ? "" : perInfoMap.get("name").toString());

        // 展示年龄
        String ageStr = String.valueOf(perInfoMap.get("age"));
        // The null check comes first because String.valueOf(null) yields "null", which the empty
        // check would not catch; an age of "0" is hidden as well.
        if (Objects.isNull(perInfoMap.get("age")) || HRStringUtils.isEmpty(ageStr) || "0".equals(ageStr)) {
            this.getView().setVisible(Boolean.FALSE, "birthdayicon", "age");
        } else {
            Label age = this.getControl("age");
            age.setText(ageStr);
        }

        // 展示职务
        APositionTypeEnum aPositionType = APositionTypeEnum.getEnumByType((String) perInfoMap.get("apositiontype"));
        String strPosition = (String) perInfoMap.get(aPositionType.getFiled());
        Vector posVectorIcon = this.getControl("posvectoricon");
        // An empty position hides both the icon and the label, and no tip is added.
        if (HRStringUtils.isEmpty(strPosition)) {
            this.getView().setVisible(Boolean.FALSE, "posvectoricon", "pos");
        } else {
            Tips tips = new Tips();
            LocaleString localeString = new LocaleString();
            localeString.setLocaleValue(aPositionType.getDesc());
            tips.setContent(localeString);
            tips.setType("text");
            tips.setTriggerType("hover");
            tips.setShowIcon(false);
            posVectorIcon.addTips(tips);

            Label pos = this.getControl("pos");
            pos.setText(strPosition);
        }
    }

    // 展示工作信息
    private void showJobInfo(long employeeId) {
        // Only the first record of the job relation list is shown.
        List<Map<String, Object>> empInfoList = EXTERNAL_SERVICE.listEmployeeAttachs(employeeId, "hrpi_empjobrel");
        if (CollectionUtils.isEmpty(empInfoList)) {
            return;
        }

        Map<String, Object> empInfo = empInfoList.get(0);

        // 展示职位名称
        Label jobLabel = this.getControl("job");
        // A missing job leaves the label showing an empty string.
        String job = Objects.isNull(empInfo.get("job")) ? "" : (String) empInfo.get("job");
        jobLabel.setText(job);

        // 展示职级序列、职级及职级年限
        Label jobLevelLabel = this.getControl("joblevel");
        String jobSeq = Objects.isNull(empInfo.get("jobseq")) ? "" : (String) empInfo.get("jobseq");
        String jobLevel = Objects.isNull(empInfo.get("joblevel")) ? "" : (String) empInfo.get("joblevel");
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Tenure is the days from startdate to now divided by 365.00 and formatted to one decimal:
        // 1000 days gives 2.739… shown as "2.7", and 730 days gives "2.0". A missing startdate
        // puts an empty string into the message.
        String jobYear = Objects.isNull(empInfo.get("startdate")) ? ""
                : decimalFormat.format(HRDateTimeUtils.dateDiff("d", (Date) empInfo.get("startdate"), new Date()) / 365.00);

        // 整数年时去掉小数部分
        if (jobYear.endsWith(".0")) {
            // "2.0" becomes "2" here; the text already ends in ".0", so the rounding mode never
            // changes the value.
            BigDecimal bigDecimal = new BigDecimal(jobYear);
            jobYear = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_DOWN).toString();
        }
        String formatJobYear = ResManager.loadKDString("（职级年限：{0}年）", "PersonInfoPlugin_0", "hrmp-hrti-formplugin", jobYear);
        // The label joins sequence, level and tenure message with no separators, so an empty
        // sequence or level simply drops out.
        jobLevelLabel.setText(jobSeq + jobLevel + formatJobYear);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // View status keeps the profile read-only.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
