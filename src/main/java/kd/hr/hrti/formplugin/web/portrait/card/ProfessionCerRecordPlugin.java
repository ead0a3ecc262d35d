/*
 * Fills a read-only card with three lists for one person: professional titles, occupational
 * qualifications and patents. beforeBindData parses the person id from the parent view's custom
 * parameters and runs one builder per list. Each builder fetches its records from the external
 * service, sorts them by a date field and writes the first two into numbered model fields. It
 * joins the rest into the page cache under the key of that list's "more" label, which it then
 * shows. registerListener attaches the three "more" labels to this plugin, and beforeShowTips uses
 * the label key to read back the matching cached text.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.common.util.CommUtils;
import kd.hr.hrti.formplugin.formservice.FormCommonService;
import kd.hr.hrti.formplugin.formservice.FormServiceFactory;

/**
 * 类描述：职称/专业资格证书/专利发明卡片插件
 */
public class ProfessionCerRecordPlugin extends HRDynamicFormBasePlugin implements TipsListener {
    private static final Log LOG = LogFactory.getLog(PersonalSkillsPlugin.class);
    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);
    private static final FormCommonService FORM_COMMON_SERVICE = FormServiceFactory.getService(FormCommonService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label moreProTiTips = this.getControl("moreproti");
        Label moreProQuaTips = this.getControl("moreproqua");
        Label morePatentTips = this.getControl("morepatent");
        // All three labels share this one listener, so beforeShowTips tells them apart by control
        // key.
        moreProTiTips.addTipsListener(this);
        moreProQuaTips.addTipsListener(this);
        morePatentTips.addTipsListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = parentShowParameter.getCustomParams();
        if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("person"))) {
            // A non-numeric person value makes Long.parseLong throw NumberFormatException here.
            long perId = Long.parseLong(String.valueOf(customParams.get("person")));
            // The three builders are independent: each reads its own entity, writes its own fields
            // and sets the visibility of its own "more" label.
            buildTitleInfo(perId);
            buildProQuaInfo(perId);
            buildPatentInfo(perId);

        } else {
            // Without a person all three "more" labels are hidden and no fields are written.
            this.getView().setVisible(Boolean.FALSE, "moreproti", "moreproqua", "morepatent");
        }
    }

    /**
     * 构建专利发明信息
     *
     * @param perId
     */
    private void buildPatentInfo(long perId) {
        List<Map<String, Object>> patents = EXTERNAL_SERVICE.listPersonAttachs(perId, "hrpi_rsmpatinv");
        // Stays false unless a third patent exists, so zero to two patents leave morepatent
        // hidden.
        boolean morePatentIsVisible = false;
        if (!CollectionUtils.isEmpty(patents)) {
            // Patents are ordered by ptstartdate with the shared date comparator, and the names of
            // the first two go to patent1 and patent2.
            List<Map<String, Object>> sortPatentInfo = patents.stream().sorted(Comparator.comparing(item -> item.get("ptstartdate"), CommUtils.dateComparator()))
                    .collect(Collectors.toList());
            IPageCache pageCache = this.getPageCache();
            List<String> moreLabel = Lists.newArrayList();
            for (int i = 0; i < sortPatentInfo.size(); i++) {
                if (i == 0) {
                    this.getModel().setValue("patent1", sortPatentInfo.get(i).get("patentname"));//名称
                } else if (i == 1) {
                    this.getModel().setValue("patent2", sortPatentInfo.get(i).get("patentname"));//名称
                } else {
                    morePatentIsVisible = true;
                    moreLabel.add((String) (sortPatentInfo.get(i).get("patentname")));
                    // The joined names are cached only at the last index, once every extra name
                    // has been collected; e.g. four patents P1 to P4 put "P3、P4" under morepatent.
                    if (i == sortPatentInfo.size() - 1) {
                        pageCache.put("morepatent", String.join("、", moreLabel));
                    }
                }
            }
        }
        this.getView().setVisible(morePatentIsVisible, "morepatent");

    }

    /**
     * 构建专业资格信息
     *
     * @param perId
     */
    private void buildProQuaInfo(long perId) {
        List<Map<String, Object>> proQua = EXTERNAL_SERVICE.listPersonAttachs(perId, "hrpi_perocpqual");
        boolean moreProQuaIsVisible = false;
        if (!CollectionUtils.isEmpty(proQua)) {
            // Today's date is truncated to the day, so the expiry check compares dates rather than
            // times of day.
            Date currDate = HRDateTimeUtils.truncateDate(new Date());
            // An entry is kept when isnofixedterm is true, when it has no expirationdate, or when
            // dayBefore does not place the expiry before today. Filtering runs before sorting, so
            // dropped entries never take one of the two field slots.
            List<Map<String, Object>> filterProQua = proQua.stream()
                    .filter(proQuaDetail -> (Boolean) proQuaDetail.get("isnofixedterm")
                            || Objects.isNull(proQuaDetail.get("expirationdate"))
                            || !HRDateTimeUtils.dayBefore(proQuaDetail.get("expirationdate"), currDate))
                    .collect(Collectors.toList());
            // If every qualification is filtered out, the loop is skipped: proqua1 and proqua2
            // keep their values and moreproqua is hidden.
            List<Map<String, Object>> sortProQuaInfo = filterProQua.stream().sorted(Comparator.comparing(item -> item.get("gettime"), CommUtils.dateComparator())).collect(Collectors.toList());
            IPageCache pageCache = this.getPageCache();
            List<String> moreLabel = Lists.newArrayList();
            for (int i = 0; i < sortProQuaInfo.size(); i++) {
                if (i == 0) {
                    this.getModel().setValue("proqua1", sortProQuaInfo.get(i).get("qualification"));//资格证书
                } else if (i == 1) {
                    this.getModel().setValue("proqua2", sortProQuaInfo.get(i).get("qualification"));
                } else {
                    moreProQuaIsVisible = true;
                    moreLabel.add((String) (sortProQuaInfo.get(i).get("qualification")));
                    if (i == sortProQuaInfo.size() - 1) {
                        pageCache.put("moreproqua", String.join("、", moreLabel));
                    }
                }
            }
        }
        this.getView().setVisible(moreProQuaIsVisible, "moreproqua");
    }

    /**
     * 构建职称信息
     *
     * @param perId
     */
    private void buildTitleInfo(long perId) {
        List<Map<String, Object>> proTi = EXTERNAL_SERVICE.listPersonAttachs(perId, "hrpi_perprotitle");
        boolean moreProTiIsVisible = false;
        if (!CollectionUtils.isEmpty(proTi)) {
            // Titles are ordered by awardtime. The professional value of the first two fills
            // proti1 and proti2, and the rest go to moreproti.
            List<Map<String, Object>> sortProTiInfo = proTi.stream().sorted(Comparator.comparing(item -> item.get("awardtime"), CommUtils.dateComparator())).collect(Collectors.toList());
            IPageCache pageCache = this.getPageCache();
            List<String> moreLabel = Lists.newArrayList();
            for (int i = 0; i < sortProTiInfo.size(); i++) {
                if (i == 0) {
                    this.getModel().setValue("proti1", sortProTiInfo.get(i).get("professional"));//职称专业
                } else if (i == 1) {
                    this.getModel().setValue("proti2", sortProTiInfo.get(i).get("professional"));
                } else {
                    moreProTiIsVisible = true;
                    moreLabel.add((String) (sortProTiInfo.get(i).get("professional")));
                    if (i == sortProTiInfo.size() - 1) {
                        pageCache.put("moreproti", String.join("、", moreLabel));
                    }
                }
            }
        }
        this.getView().setVisible(moreProTiIsVisible, "moreproti");
    }

    /**
     * 给显示的更多标签，弹出更多信息框
     *
     * @param evt
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // The event source is the label whose tip was requested; its key is also the page-cache
        // key used by the builders.
        String key = ((Control) evt.getSource()).getKey();
        // Keys other than the three registered labels are ignored.
        if ("moreproti".equals(key) || "moreproqua".equals(key) || "morepatent".equals(key)) {
            FORM_COMMON_SERVICE.showMoreLabel(evt,key,this.getPageCache().get(key));
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        // Only logs; nothing changes after a tip is shown.
        LOG.info("kd.hr.hrti.formplugin.web.portrait.card.PersonalSkillsPlugin.afterShowTips(AfterShowTipsEvent)");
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
