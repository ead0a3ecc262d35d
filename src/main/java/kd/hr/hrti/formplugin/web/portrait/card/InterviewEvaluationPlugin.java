/*
 * Renders an interview-evaluation card for the employee whose id the parent view passes in the
 * custom parameter "employee". initialize fills a per-thread list of evaluation entries and
 * destory removes it. Each entry is a string map keyed by id, headimg, name, pos, round, time,
 * desc and label, and afterCreateNewData, click and showEvaluationList all read this one list.
 * After creation, the top labels are filled from the employee's first candidate interview and the
 * evaluation layout is built with the first entry selected. That layout is metadata built at
 * runtime; onGetControl routes clicks on its detailflex panels to click, which rebuilds the layout
 * around the clicked entry.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;

/**
 * <p>Title:InterviewEvaluationPlugin</p>
 * <p>Description:面试评价控件</p>
 *
 */
public class InterviewEvaluationPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(InterviewEvaluationPlugin.class);
    /**
     * Entries for the current thread. Set in initialize and cleared in destory, so handlers find
     * data only between those two calls on the same thread.
     */
    private static final ThreadLocal<List<Map<String, String>>> list = new ThreadLocal<>();
    /**
     * Looked up once per class; getEvaluationData uses it for both the employee record and the
     * candidate interviews.
     */
    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);

    @Override
    public void initialize() {
        super.initialize();
        // Loads the entries at initialization so that afterCreateNewData and later clicks read the
        // same list.
        list.set(this.getEvaluationDataListBack());
        logger.info("evaluation data list " + list.get());
    }

    @Override
    public void destory() {
        super.destory();
        // Removing the value keeps a reused thread from carrying these entries into another form
        // instance.
        list.remove();
    }

    /**
     * <p>方法说明: 为新建的数据包进行赋值</p>
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //父页面穿过来的人员id
        Map<String, Object> customParams = this.getView().getParentView().getFormShowParameter().getCustomParams();
        Object employeeObj = customParams.get("employee");
        //没有人员结束数据展示。
        if (!Objects.isNull(employeeObj)) {
            //通过人员查询面试信息进行展示。
            long employeeId = Long.parseLong(String.valueOf(employeeObj));
            // getEvaluationData fills these from the first interview record; without interviews the
            // map is empty and the three labels are set to null.
            Map<String, String> detailMap = getEvaluationData(employeeId);
            // The three keys are the only ones getEvaluationData puts; they feed the appliedpos,
            // org and source labels in that order.
            String interviewPos = detailMap.get("interviewPos");
            String interviewOrg = detailMap.get("interviewOrg");
            String source = detailMap.get("source");
            showInfo(interviewPos, interviewOrg, source);
            // An empty key makes showEvaluationList mark the first entry as selected.
            showEvaluationList("");
        }
        // Runs whether or not an employee id was passed, so the card always ends read-only, and
        // the changed flag is cleared after the labels were written.
        this.getView().setStatus(OperationStatus.VIEW);
        this.getModel().setDataChanged(false);
    }

    /**
     * 为动态生成的评价项面板注册点击监听
     *
     * @param e
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        // The detailflex panels exist only in metadata pushed at runtime, so no control object
        // exists for them. For any key containing detailflex, a Container bound to this view is
        // supplied with this plugin as its click listener, which is how click receives those
        // panels.
        if (e.getKey().contains("detailflex")) {
            Container container = new Container();
            container.setKey(e.getKey());
            container.setView(this.getView());
            container.addClickListener(this);
            e.setControl(container);
        }
    }

    /**
     * Handles clicks on the runtime detail panels. For example, clicking detailflex1 rebuilds the
     * layout with the entry whose id is "1" selected.
     */
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        if (source.getKey().contains("detailflex")) {
            // Builds the set of valid panel keys from the entry ids; ids "0", "1", "2" give
            // detailflex0, detailflex1 and detailflex2.
            Set<String> itemSet = list.get().stream().map(map -> "detailflex" + map.get("id")).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(itemSet)) {
                return;
            }
            // A key that matches no current entry is ignored and the layout stays as it is.
            if (itemSet.contains(source.getKey())) {
                this.showEvaluationList(source.getKey());
            }
        }
    }

    /**
     * <p>方法说明: 展示顶部面试信息</p>
     *
     * @param interviewPos
     * @param interviewOrg
     * @param source
     * @return void
     */
    private void showInfo(String interviewPos, String interviewOrg, String source) {
        // Each Label is fetched by its form key, and the texts come straight from the first
        // interview record, or null when there was none.
        Label posLabel = this.getControl("appliedpos");
        posLabel.setText(interviewPos);
        Label orgLabel = this.getControl("org");
        orgLabel.setText(interviewOrg);
        Label sourceLabel = this.getControl("source");
        sourceLabel.setText(source);
    }

    /**
     * <p>方法说明: 展示评价列表</p>
     *
     * @param itemKey
     * @return void
     */
    private void showEvaluationList(String itemKey) {
        // Outer row holding the left column of entry items and the right panel with the selected
        // entry's labels and description.
        FlexPanelAp evaluationFlexPanelAp = new HRFlexPanelAp.Builder("evaluationflex")
                .setDirection("row")
                .setGrow(0)
                .setShrink(1)
                .setAlignItems("flex-start")
                .setJustifyContent("flex-start")
                .setMarginLeft("13px")
                .build();
        FlexPanelAp leftFlexPanelAp = new HRFlexPanelAp.Builder("leftflex")
                .setDirection("column")
                .setGrow(0)
                .setShrink(0)
                .setOverflow("visible")
                .setAlignItems("flex-start")
                .setJustifyContent("stretch")
                .build();
        // Stays an empty panel when no entry matches itemKey, so the right side then shows
        // nothing.
        FlexPanelAp rightFlexPanelAp = new FlexPanelAp();
        // With no entries, the method returns before updateControlMetadata, leaving the existing
        // evaluationflex untouched.
        if (CollectionUtils.isEmpty(list.get())) {
            return;
        } else {
            // Without a key, selection falls on index 0; with three entries, i = 0 is selected and
            // i = 1 and 2 are not.
            if (HRStringUtils.isEmpty(itemKey)) {
                for (int i = 0; i < list.get().size(); i++) {
                    //默认第一位选中
                    boolean selected = i < 1;
                    leftFlexPanelAp.getItems().add(buildItemFlexPanelAp(list.get().get(i), selected));
                    //默认第一个右侧信息
                    if (selected) {
                        rightFlexPanelAp = buildRightFlexPanelAp(list.get().get(i).get("label"), list.get().get(i).get("desc"));
                    }
                }
            } else {
                for (Map<String, String> map : list.get()) {
                    // Matches by the same "detailflex" + id key that buildInfoFlexPanelAp gives
                    // the clickable panel.
                    boolean selected = itemKey.equals("detailflex" + map.get("id"));
                    leftFlexPanelAp.getItems().add(buildItemFlexPanelAp(map, selected));
                    if (selected) {
                        rightFlexPanelAp = buildRightFlexPanelAp(map.get("label"), map.get("desc"));
                    }
                }
            }
        }

        evaluationFlexPanelAp.getItems().add(leftFlexPanelAp);
        evaluationFlexPanelAp.getItems().add(rightFlexPanelAp);

        // Replaces the whole evaluationflex control, so every call rebuilds all items rather than
        // only changing the selection.
        this.getView().updateControlMetadata("evaluationflex", evaluationFlexPanelAp.createControl());
    }

    /**
     * One row per entry: the info card first, then the arrow box whose icon shows only for the
     * selected entry.
     */
    private FlexPanelAp buildItemFlexPanelAp(Map<String, String> map, boolean selected) {
        FlexPanelAp itemFlexPanelAp = new HRFlexPanelAp.Builder("itemflex" + map.get("id"))
                .setDirection("row")
                .setGrow(0)
                .setShrink(0)
                .setJustifyContent("center")
                .setAlignItems("center")
                .setOverflow("visible")
                .build();
        itemFlexPanelAp.getItems().add(buildInfoFlexPanelAp(map, selected));
        itemFlexPanelAp.getItems().add(buildVectorFlexPanelAp(selected));
        return itemFlexPanelAp;
    }

    private FlexPanelAp buildVectorFlexPanelAp(boolean selected) {
        FlexPanelAp labelFlexPanelAp = new HRFlexPanelAp.Builder("labelflex")
                .setDirection("row")
                .setGrow(0)
                .setShrink(0)
                .setJustifyContent("center")
                .setAlignItems("center")
                .setBackColor("#ffffff")
                .setWidth("20px")
                .setHeight("20px")
                .setOverflow("visible")
                .build();
        // The negative right margin and zIndex 1 let the arrow sit over the gap toward the right
        // panel's left border.
        VectorAp vectorAp = new HRVectorAp.Builder("leftvector")
                .setId("leftvector")
                .setfontClass("kdfont kdfont-fangxiangzuo")
                .setForeColor("#d9d9d9")
                .setBackColor("#ffffff")
                .setMarginRight("-10px")
                .setZIndex(1)
                .setClickable(false)
                .setNeedHoverClass(false)
                .setHeight(new LocaleString("16px"))
                .setWidth(new LocaleString("16px"))
                .build();
        // Only the selected item shows its arrow; the others keep an empty 20px box, so all rows
        // stay aligned.
        vectorAp.setHidden(!selected);
        labelFlexPanelAp.getItems().add(vectorAp);
        return labelFlexPanelAp;
    }

    private FlexPanelAp buildInfoFlexPanelAp(Map<String, String> map, boolean selected) {
        // The selected card gets a light blue background and the others grey; this and the arrow
        // are the only visible marks of selection.
        String backColor = selected ? "#e1efff" : "#f5f5f5";
        FlexPanelAp infoFlexPanelAp = new HRFlexPanelAp.Builder("infoflex" + map.get("id"))
                .setWrap(true)
                .setDirection("row")
                .setGrow(0)
                .setShrink(0)
                .setOverflow("visible")
                .setMarginLeft("10px")
                .setMarginRight("20px")
                .setMarginTop("5px")
                .setMarginBottom("5px")
                .setRadius("5px")
                .setBackColor(backColor)
                .build();

        FlexPanelAp headImgFlexPanelAp = new HRFlexPanelAp.Builder("headimgflex")
                .setWrap(true)
                .setDirection("row")
                .setGrow(0)
                .setShrink(0)
                .setHeight("50px")
                .setWidth("50px")
                .setAlignItems("center")
                .setJustifyContent("center")
                .setMarginLeft("3px")
                .setMarginRight("3px")
                .build();

        // The image key is the entry's headimg path, shown as a 40px circle inside the 50px head
        // box.
        ImageAp headImageAp = new HRImageAp.Builder("picturefield")
                .setId("genderAp")
                .setImageKey(map.get("headimg"))
                .setRadius("50px")
                .setHeight("40px")
                .setWidth("40px")
                .build();
        headImgFlexPanelAp.getItems().add(headImageAp);

        // The key must stay "detailflex" + id, because onGetControl and click recognise panels
        // only by that form; setClickable makes it send clicks.
        FlexPanelAp detailFlexPanelAp = new HRFlexPanelAp.Builder("detailflex" + map.get("id"))
                .setDirection("column")
                .setGrow(0)
                .setShrink(0)
                .setZIndex(1)
                .setMarginLeft("5px")
                .setClickable(true)
                .build();

        FlexPanelAp jobFlexPanelAp = new HRFlexPanelAp.Builder("jobflex")
                .setWrap(true)
                .setDirection("row")
                .setGrow(1)
                .setShrink(1)
                .setZIndex(0)
                .setMarginTop("5px")
                .setMarginBottom("10px")
                .build();

        LabelAp nameLabel = new HRLabelAp.Builder("name")
                .setId("name")
                .setName(map.get("name"))
                .setFontSize(12)
                .setMarginRight("10px")
                .setGrow(0)
                .setShrink(1)
                .build();
        nameLabel.setFontWeight("bold");

        LabelAp lineLabel = new HRLabelAp.Builder("line")
                .setId("line")
                .setName("|")
                .setFontSize(12)
                .setMarginRight("10px")
                .setGrow(0)
                .setShrink(1)
                .setForeColor("#999999")
                .build();

        LabelAp posLabel = new HRLabelAp.Builder("pos")
                .setId("pos")
                .setName(map.get("pos"))
                .setFontSize(12)
                .setMarginRight("10px")
                .setGrow(0)
                .setShrink(1)
                .build();
        posLabel.setFontWeight("bold");

        LabelAp roundLabel = new HRLabelAp.Builder("round")
                .setId("round")
                .setName(map.get("round"))
                .setFontSize(12)
                .setMarginRight("30px")
                .setGrow(0)
                .setShrink(1)
                .build();
        roundLabel.setFontWeight("bold");

        // Builds the heading row as name, separator, position, separator, round; the time goes
        // below it in its own column.
        jobFlexPanelAp.getItems().add(nameLabel);
        jobFlexPanelAp.getItems().add(lineLabel);
        jobFlexPanelAp.getItems().add(posLabel);
        jobFlexPanelAp.getItems().add(lineLabel);
        jobFlexPanelAp.getItems().add(roundLabel);

        FlexPanelAp timeFlexPanelAp = new HRFlexPanelAp.Builder("timeflex")
                .setWrap(true)
                .setDirection("column")
                .setGrow(0)
                .setShrink(1)
                .setZIndex(0)
                .build();
        LabelAp timeLabel = new HRLabelAp.Builder("time")
                .setId("time")
                .setName(map.get("time"))
                .setFontSize(12)
                .setGrow(0)
                .setShrink(1)
                .setForeColor("#919191")
                .build();
        timeFlexPanelAp.getItems().add(timeLabel);

        detailFlexPanelAp.getItems().add(jobFlexPanelAp);
        detailFlexPanelAp.getItems().add(timeFlexPanelAp);

        infoFlexPanelAp.getItems().add(headImgFlexPanelAp);
        infoFlexPanelAp.getItems().add(detailFlexPanelAp);
        return infoFlexPanelAp;
    }

    /**
     * Right-hand panel for the selected entry: a 170px column with a left border, showing label
     * pills above the description.
     */
    private FlexPanelAp buildRightFlexPanelAp(String labels, String desc) {
        FlexPanelAp rightFlexPanelAp = new HRFlexPanelAp.Builder("rightflex")
                .setDirection("column")
                .setGrow(0)
                .setShrink(1)
                .setBorderLeft("1px_solid_#d9d9d9")
                .setMarginTop("5px")
                .setMarginLeft("-2px")
                .setAlignItems("flex-start")
                .setJustifyContent("stretch")
                .setHeight("170px")
                .build();
        rightFlexPanelAp.getItems().add(buildLabelFlexPanelAp(labels));
        rightFlexPanelAp.getItems().add(buildDescFlexPanelAp(desc));
        return rightFlexPanelAp;
    }

    private FlexPanelAp buildDescFlexPanelAp(String desc) {
        // The fixed 220px width, together with the 150px auto-wrapping label, keeps long
        // descriptions to a narrow wrapped column.
        FlexPanelAp descFlexPanelAp = new HRFlexPanelAp.Builder("descflex")
                .setDirection("column")
                .setGrow(0)
                .setShrink(0)
                .setOverflow("visible")
                .setMarginLeft("30px")
                .setMarginTop("5px")
                .setMarginBottom("10px")
                .setAlignItems("flex-start")
                .setJustifyContent("stretch")
                .setWidth("220px")
                .build();
        LabelAp descLabel = new HRLabelAp.Builder("desclabel")
                .setId("desclabel")
                .setName(desc)
                .setGrow(0)
                .setShrink(0)
                .setAutoTextWrap(true)
                .setWidth(new LocaleString("150px"))
                .setForeColor("#919191")
                .build();
        descFlexPanelAp.getItems().add(descLabel);
        return descFlexPanelAp;
    }

    /**
     * Turns a comma-separated string into bordered pill labels, one per part.
     */
    private FlexPanelAp buildLabelFlexPanelAp(String labels) {
        FlexPanelAp labelFlexPanelAp = new HRFlexPanelAp.Builder("descflex")
                .setWrap(true)
                .setDirection("row")
                .setGrow(0)
                .setShrink(0)
                .setMarginTop("10px")
                .setMarginLeft("25px")
                .setMarginBottom("10px")
                .setAlignItems("flex-start")
                .setJustifyContent("stretch")
                .build();
        // An empty or null string gives the bare panel with no pills.
        if (HRStringUtils.isEmpty(labels)) {
            return labelFlexPanelAp;
        }
        // For example, "label9,label1" yields two pills, label9 and label1, in that order.
        String[] labelArr = labels.split(",");
        for (String s : labelArr) {
            LabelAp label = new HRLabelAp.Builder("label")
                    .setId("label")
                    .setName(s)
                    .setFontSize(12)
                    .setForeColor("#666666")
                    .setRadius("10px")
                    .setMarginRight("10px")
                    .setBorderLeft("1px_solid_#b2b2b2")
                    .setBorderRight("1px_solid_#b2b2b2")
                    .setBorderTop("1px_solid_#b2b2b2")
                    .setBorderBottom("1px_solid_#b2b2b2")
                    .setPaddingLeft("5px")
                    .setPaddingRight("5px")
                    .setPaddingTop("2px")
                    .setPaddingBottom("2px")
                    .build();
            labelFlexPanelAp.getItems().add(label);
        }
        return labelFlexPanelAp;
    }

    private Map<String, String> getEvaluationData(long employeeId) {
        Map<String, String> detailMap = new HashMap<>();
        // Looks up the employee to find the candidate id, then takes the top-level details from
        // that candidate's interviews.
        Map<String, Object> employeeInfo = EXTERNAL_SERVICE.getEmployeeInfo(employeeId);
        //投递(候选人id)
        long candidateId = HRObjectUtils.isEmpty(employeeInfo.get("candidate")) ? 0 : Long.parseLong(employeeInfo.get("candidate").toString());
        // A missing candidate becomes id 0, and the interview query still runs with that single
        // id.
        List<Long> candidateIdList = Collections.singletonList(candidateId);
        List<Map<String, Object>> candidateInterviewList = new ArrayList<>();
        // Failures of the external call are logged and treated like an empty result, so the card
        // still opens.
        try {
            candidateInterviewList = EXTERNAL_SERVICE.getCandidateInterviewList(candidateIdList);
        } catch (Exception e) {
            logger.error("tsc.tspr appFileService error ", e);
        }
        // Returns an empty map when there are no interviews, which is why afterCreateNewData reads
        // null for all three values.
        if (CollectionUtils.isEmpty(candidateInterviewList)) {
            return new HashMap<>();
        }
        // The applied position, organisation and source come from the first interview record.
        Map<String, Object> interview = candidateInterviewList.get(0);
        detailMap.put("interviewPos", (String) interview.get("position"));
        detailMap.put("interviewOrg", (String) interview.get("adminorg"));
        detailMap.put("source", (String) interview.get("source"));
        return detailMap;
    }

    /**
     * <p>方法说明: 先写死，把name,desc等信息放入到list里</p>
     *
     * @return java.util.List
     */
    private List<Map<String, String>> getEvaluationDataListBack() {
        // Builds three entries with ids "0" to "2". Each has its own head image, and its label
        // value is a two-part comma list that buildLabelFlexPanelAp splits.
        List<Map<String, String>> listInit = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("id", i + "");
            if (i == 1) {
                map.put("headimg", "/images/pc/other/hr_qdpzbg4_140_60.png");
            }
            if (i == 2) {
                map.put("headimg", "/images/pc/other/pt_cjkf_192_128.png");
            }
            if (i == 0) {
                map.put("headimg", "/images/pc/other/hr_qdpzbg2_140_60.png");
            }
            map.put("name", "ZHANG SAN " + i);
            map.put("pos", "HRBP" + i);
            map.put("round", "round" + i);
            map.put("time", "2022-04-1" + i + " 10:10");
            map.put("desc", "this is a desc" + i + ",Accept that this is your starting point.Instead of placing judgements on it,see the real,positive value that\u2019s already yours.");
            map.put("label", "label9,label" + i);
            listInit.add(map);
        }
        return listInit;
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forces the form to open in view status before it is shown; afterCreateNewData sets the
        // same status again.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

}
