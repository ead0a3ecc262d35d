/*
 * Fills a read-only personal card with one person's interests, hobbies and skills. In
 * beforeBindData it takes the person id from the parent view's custom parameters and fetches hobby
 * and skill records through the external service. It then writes joined text into the model and
 * shows or hides the skill2 and omit controls. Skills beyond the second are joined and kept in the
 * page cache under "omit". beforeShowTips later reads that text to fill the omit label's tip,
 * which only reaches this plugin because registerListener attaches it to that label.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.common.util.CommUtils;
import kd.hr.hrti.formplugin.formservice.FormCommonService;
import kd.hr.hrti.formplugin.formservice.FormServiceFactory;

public class PersonalSkillsPlugin extends HRDynamicFormBasePlugin implements TipsListener {
    private static final Log LOG = LogFactory.getLog(PersonalSkillsPlugin.class);
    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);
    private static final FormCommonService FORM_COMMON_SERVICE = FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // This makes beforeShowTips and afterShowTips of this plugin run for the omit label; it is
        // the only control wired up here.
        Label omitLabel = this.getControl("omit");
        omitLabel.addTipsListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The person is read from the view that opened this card, not from the card's own show
        // parameters.
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        // Runs only when the parent passed a non-null person. Its value is parsed as a long
        // through its string form, so a non-numeric value throws NumberFormatException.
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("person"))) {
            // 获取人员标识
            long perId = Long.parseLong(String.valueOf(customParams.get("person")));
            //调用外部服务，获取人员的兴趣爱好、工作技能数据
            List<Map<String, Object>> perHobbies = EXTERNAL_SERVICE.listPersonAttachs(perId, "hrpi_perhobby");
            List<Map<String, Object>> rsmProSkl = EXTERNAL_SERVICE.listPersonAttachs(perId, "hrpi_rsmproskl");

            if (!CollectionUtils.isEmpty(perHobbies)) {
                // Entries with an empty interest (or an empty hobby on the next line) are dropped,
                // and the rest keep the service's order; e.g. interests "reading" and "chess"
                // become "reading、chess".
                List<String> interests = perHobbies.stream().filter(value->HRStringUtils.isNotEmpty(value.get("interest"))).map(value -> String.valueOf(value.get("interest"))).collect(Collectors.toList());
                List<String> hobbies = perHobbies.stream().filter(value->HRStringUtils.isNotEmpty(value.get("hobby"))).map(value -> String.valueOf(value.get("hobby"))).collect(Collectors.toList());

                // When no entry has text, the model field is left unchanged.
                if (!CollectionUtils.isEmpty(interests)) {
                    String longInterest = String.join("、", interests);
                    this.getModel().setValue("interest", longInterest);
                }

                if (!CollectionUtils.isEmpty(hobbies)) {
                    String longHobbies = String.join("、", hobbies);
                    this.getModel().setValue("hobby", longHobbies);
                }

            }

            if (!CollectionUtils.isEmpty(rsmProSkl)) {

                // Skills are sorted by createtime and collected into a LinkedHashMap, which keeps
                // that order. If a name repeats, the earliest entry wins because the merge keeps
                // v1. Skills without a name are dropped; a missing familiarity shows as empty.
                Map<String, Object> skillMap = rsmProSkl.stream()
                        .filter(value->HRStringUtils.isNotEmpty(value.get("name")))
                        .sorted(Comparator.comparing(item->item.get("createtime"), CommUtils.dateComparator()))
                        .collect(Collectors.toMap(value -> String.valueOf(value.get("name")),
                                value -> Objects.toString(value.get("familiarityid"), ""),
                                (v1, v2) -> v1, LinkedHashMap::new));
                // Only the first two skills get their own fields. skill2 and omit become visible
                // only once a second or third skill exists, so with one skill both end up hidden.
                boolean skill2IsVisible = false;
                boolean omitIsVisible = false;
                List<String> skills = Lists.newArrayList(skillMap.keySet());
                List<String> labels = Lists.newArrayList();
                IPageCache pageCache = this.getPageCache();
                for (int i = 0; i < skills.size(); i++) {
                    String skillName = skills.get(i);
                    if (i == 0) {
                        // Each shown value is the name, a dash and the familiarity id, e.g.
                        // "Java-3", or "Java-" when familiarityid is missing.
                        this.getModel().setValue("skill1", skillName + "-" + skillMap.get(skillName));
                    } else if (i == 1) {
                        skill2IsVisible = true;
                        this.getModel().setValue("skill2", skillName + "-" + skillMap.get(skillName));
                    } else {
                        omitIsVisible = true;
                        // Example: skills A-1, B-2, C-3 and D-4 give skill1 "A-1", skill2 "B-2",
                        // and "C-3、D-4" cached under "omit" once the last index is reached. The
                        // cache write is skipped with two or fewer skills.
                        labels.add(skillName + "-" + skillMap.get(skillName));
                        if(i == skills.size() -1){
                            // The page cache keeps this text past the current event, so
                            // beforeShowTips can read it when the tip is requested.
                            pageCache.put("omit",String.join("、",labels));
                        }
                    }
                }
                this.getView().setVisible(skill2IsVisible, "skill2");
                this.getView().setVisible(omitIsVisible, "omit");
            } else {
                // With no skill records only skill2 and omit are hidden; skill1 keeps whatever the
                // model holds.
                this.getView().setVisible(Boolean.FALSE, "skill2", "omit");
            }
        } else {
            // Without a person only omit is hidden; skill2's visibility is left unchanged.
            this.getView().setVisible(Boolean.FALSE, "omit");
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // Hands the shared service the text that beforeBindData cached for "omit", to be shown as
        // the tip.
        FORM_COMMON_SERVICE.showMoreLabel(evt,"omit",this.getPageCache().get("omit"));
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        // Only logs the method name; no state changes after the tip is shown.
        LOG.info("kd.hr.hrti.formplugin.web.portrait.card.PersonalSkillsPlugin.afterShowTips(AfterShowTipsEvent)");
    }

    /**
     * 加载卡片数据的时候，设置卡片窗口状态为只读
     * @param args
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
}
