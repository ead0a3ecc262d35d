/*
 * Fills a qualification-history card, opened in view status, for one employee. The employee id
 * comes from this form's own parameters, or else from the parent form's. The code fetches the
 * records, orders them by effective or submission date, writes one card row per record and sets
 * the change, pass and fail count labels. The appeal flag decides which result counts, and that
 * same choice picks both the shown result and the sort date. Clicking a card marks it as selected
 * and copies its result and opinion into the header fields.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.common.util.CommUtils;

/**
 * 任职资格
 */
public class QualificationPlugin extends HRDynamicFormBasePlugin implements RowClickEventListener {

    private static final Log LOG = LogFactory.getLog(QualificationPlugin.class);
    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);
    /**
     * Result code counted as a pass when checkIsPass compares it with the appeal or evaluation
     * result.
     */
    private static final String PASS_VALUE = "10";
    private static final String RESULT_DATA = "resultdata";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Row clicks on the card entry drive the selection marking and header fill in
        // entryRowClick.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The form's own parameters take priority: when they carry an employee, the parent's
        // parameters are not read.
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        boolean empty = true;
        if (!CollectionUtils.isEmpty(params) && !Objects.isNull(params.get("employee"))) {
            Object isShowResultData = params.get("isShowResultData");
            // Only a missing value or the exact text "false" hides the result-data area; any other
            // value, such as "true", leaves it at its layout visibility.
            if (Objects.isNull(isShowResultData) || isShowResultData.toString().equals("false")) {
                this.getView().setVisible(Boolean.FALSE, RESULT_DATA);
            }
            empty = buildQualificationExp(params);
            // emptyflex and dataflex are always set to opposite values, so only one of them shows.
            this.getView().setVisible(empty, "emptyflex");
            this.getView().setVisible(!empty, "dataflex");
            return;
        }

        // Used when this form has no employee of its own; if the parent has none either, empty
        // stays true and the empty area shows.
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
            empty = buildQualificationExp(customParams);
        }
        this.getView().setVisible(empty, "emptyflex");
        this.getView().setVisible(!empty, "dataflex");
    }

    /**
     * Returns true when nothing was shown. The employee value is parsed from its string form, so a
     * non-numeric value throws NumberFormatException, and id 0 returns before any query.
     */
    private boolean buildQualificationExp(Map<String, Object> customParams) {
        boolean empty = true;
        long employeeId = Long.parseLong(String.valueOf(customParams.get("employee")));
        if (employeeId == 0) {
            return true;
        }
        // Rows and count labels are filled only when the query returns records.
        DynamicObject[] qualificationDy = EXTERNAL_SERVICE.queryByEmpIdOrderByMs(employeeId);
        if (!HRArrayUtils.isEmpty(qualificationDy)) {
            empty = false;
            // 变动次数
            int total = qualificationDy.length;
            // 评议通过次数
            AtomicInteger passTime = new AtomicInteger();
            // 批量增加行
            int[] rowIndex = this.getModel().batchCreateNewEntryRow("entryentity", total);
            //按照生效日期或申请日期排序
            List<DynamicObject> sortData = Arrays.stream(qualificationDy).sorted(Comparator.comparing(item -> {
                        //该行记录是否评议通过，是获取生效日期，否获取申请日期
                        return checkIsPass(item) ? item.getDate("enabledate") : item.getDate(
                                "submittime");
                    }, CommUtils.dateComparator())).
                    collect(Collectors.toList());
            // rowIndex[i] is paired with the i-th sorted record, so the order of sortData sets the
            // order of the cards.
            for (int i = 0; i < sortData.size(); i++) {
                DynamicObject bo = sortData.get(i);
                //是否申诉
                boolean isAppeal = "1".equals(bo.getString("isappeal"));
                //是否评议通过
                boolean isPass = checkIsPass(bo);
                //申诉时取申诉结果，否则取评议结果
                String result = isAppeal ? bo.getString("appealresult") : bo.getString("cerresult");
                // The cell holds the raw result code. The pass count below uses checkIsPass, which
                // reads the same field, so both agree for each row.
                this.getModel().setValue("passed", result, rowIndex[i]);
                if (isPass) {
                    passTime.getAndIncrement();
                }
                //添加标准等级
                String stdName = Objects.toString(bo.getString("cerstandtxt"), "") + " " + Objects.toString(bo.getString("cerleveltxt"), "");
                // With neither text only the space is left, which counts as empty and shows the dash.
                stdName = HRStringUtils.isEmpty(stdName) ? "-" : stdName;
                this.getModel().setValue("iqn", stdName, rowIndex[i]);
                // Passed records show an effective period; others show the submission date. With
                // an enable date and no disable date the text is the enable date, a line break and
                // 至今. With both dates it is the enable date, a break, 至, a break and the disable
                // date.
                if (isPass) {
                    Date disabledDate = bo.getDate("disenabledate");
                    Date enableDate = bo.getDate("enabledate");
                    String strDate;
                    if (Objects.isNull(disabledDate)) {
                        strDate = MessageFormat.format(
                                ResManager.loadKDString("{0}{1}至今", "QualificationPlugin_1", "hrmp-hrti-formplugin", new Object[0]),
                                Objects.isNull(enableDate) ? "-" : HRDateTimeUtils.format(enableDate, "yyyy-MM-dd"),
                                System.lineSeparator());
                    } else if (HRDateTimeUtils.getYear(disabledDate) >= 2199) {
                        // A disable date in year 2199 or later gives the enable date alone, or a
                        // dash when there is no enable date.
                        strDate = Objects.isNull(enableDate) ? "-" : HRDateTimeUtils.format(enableDate, "yyyy-MM-dd");
                    } else {
                        strDate = MessageFormat.format(ResManager.loadKDString("{0}{1}至{2}{3}", "QualificationPlugin_0", "hrmp-hrti-formplugin", new Object[0]),
                                HRDateTimeUtils.format(enableDate, "yyyy-MM-dd")
                                , System.lineSeparator()
                                , System.lineSeparator()
                                , HRDateTimeUtils.format(disabledDate, "yyyy-MM-dd"));
                    }
                    this.getModel().setValue("msd", strDate, rowIndex[i]);
                } else {
                    this.getModel().setValue("msd", HRDateTimeUtils.format(bo.getDate("submittime"), "yyyy-MM-dd"),
                            rowIndex[i]);
                }
                this.getModel().setValue("cerevaluate", bo.getString("ceropinion"), rowIndex[i]);
            }
            Label change = this.getControl("change");
            Label pass = this.getControl("pass");
            Label fail = this.getControl("fail");
            // Fail is the remainder of the total, e.g. 5 records with 3 passes give change 5, pass
            // 3 and fail 2.
            change.setText(String.valueOf(total));
            pass.setText(String.valueOf(passTime.get()));
            fail.setText(String.valueOf(total - passTime.get()));
            // Called once, after every row has been set.
            this.getModel().updateCache();
        }
        return empty;
    }

    /**
     * 检验变动后是否评议通过
     *
     * @param bo 当前行
     * @return 是否评议通过
     */
    private boolean checkIsPass(DynamicObject bo) {
        // Only the exact flag "1" counts as an appeal, and then only the appeal result decides.
        // For example, isappeal "1" with cerresult "10" and any other appeal result is not a pass.
        boolean isAppeal = "1".equals(bo.getString("isappeal"));
        boolean appealPass = PASS_VALUE.equals(bo.getString("appealresult"));
        boolean cerPass = PASS_VALUE.equals(bo.getString("cerresult"));
        return isAppeal ? appealPass : cerPass;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        CardEntry source = this.getControl("entryentity");
        // Selects card index 0 after data is bound, however many rows were created.
        source.selectCard(0);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        EntryGrid source = (EntryGrid) evt.getSource();
        if (HRStringUtils.equals(source.getEntryKey(), "entryentity")) {
            DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // Only the clicked row gets isselect "1"; every other row is reset to "0".
            for (int i = 0; i < entryEntity.size(); i++) {
                String isSelect = i == evt.getRow() ? "1" : "0";
                this.getModel().setValue("isselect", isSelect, i);
            }
            DynamicObject entryEntityDy = this.getModel().getEntryRowEntity("entryentity", evt.getRow());
            if (!Objects.isNull(entryEntityDy)) {
                // The header cerresult takes the row's stored result code and the opinion label
                // its evaluation text; a null row entity leaves both as they were.
                this.getModel().setValue("cerresult", entryEntityDy.get("passed"));
                Label cerOpinionLabel = this.getControl("ceropinion");
                cerOpinionLabel.setText(entryEntityDy.getString("cerevaluate"));
            }
        }

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forces view status whenever the card form opens.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
