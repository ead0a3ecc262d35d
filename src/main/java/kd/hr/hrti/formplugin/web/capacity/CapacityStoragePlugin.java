/*
 * Drives the edit form of a capacity storage record: it keeps the multi-select field capitemclick
 * and the entry grid entryentity in step, and shows, hides, requires or clears fields as the
 * subject type and range type change. Grid rows are copied into capitemclick when an existing
 * record is bound and before the item picker opens; a change to capitemclick deletes the grid rows
 * and rebuilds them from the selection. Job scope is a chain designorg, jobscm, capstorjobseq,
 * capstorjobfamily, capstorjobclass, capjob, where each level is enabled only while its parent
 * holds a value, is cleared when the parent changes, and has its picker filtered by the parent
 * selections. Picking jobs in capjob writes the matching sequences, families and classes back into
 * the middle levels, and flags in the page cache stop those writes from clearing the chosen jobs.
 */
package kd.hr.hrti.formplugin.web.capacity;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.form.control.Hint;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrti.bussiness.application.CapacityApplicationService;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HbjmJobApplicationService;
import kd.hr.hrti.bussiness.domain.capacity.enums.CapacityStorageRangeTypeEnum;
import kd.hr.hrti.bussiness.domain.capacity.enums.CapacityStorageTypeEnum;
import kd.hr.hrti.common.util.CommUtils;

/**
 * Acts as the form plugin and also as the before-select and after-select listener for the lookup
 * controls it registers in registerListener.
 */
public class CapacityStoragePlugin extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Shared logger, used only to record the prompt map returned when the range type changes.
     */
    private static final Log logger = LogFactory.getLog(CapacityApplicationService.class);

    /**
     * Job-hierarchy lookups used by the pickers and by the capjob back-fill: the sequences under a
     * job system, the families under sequences, the classes under families, and the job records
     * themselves.
     */
    private final HbjmJobApplicationService hbjmJobApplicationService = ServiceFactory.getService(HbjmJobApplicationService.class);

    @Override
    public void registerListener(EventObject object) {
        // The six lookup controls get before-select filtering; only capjob also gets an
        // after-select callback, because it is the one field whose selection is copied back into
        // the levels above it.
        super.registerListener(object);
        //绑定字段的事件
        BasedataEdit jobScm = this.getControl("jobscm");
        jobScm.addBeforeF7SelectListener(this);
        MulBasedataEdit capstorjobseq = this.getControl("capstorjobseq");
        capstorjobseq.addBeforeF7SelectListener(this);
        MulBasedataEdit capstorjobfamily = this.getControl("capstorjobfamily");
        capstorjobfamily.addBeforeF7SelectListener(this);
        MulBasedataEdit capstorjobclass = this.getControl("capstorjobclass");
        capstorjobclass.addBeforeF7SelectListener(this);
        MulBasedataEdit capjob = this.getControl("capjob");
        capjob.addBeforeF7SelectListener(this);
        //给capjob选择之后添加监听
        capjob.addAfterF7SelectListener(this);
        MulBasedataEdit items = this.getControl("capitemclick");
        items.addBeforeF7SelectListener(this);
        //工具栏点击事件
        this.addItemClickListeners("advcontoolbarap");
    }

    /**
     * 实现添加到已选能力项中的逻辑
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Only the addentry toolbar item is handled here; other keys are left to the base class.
        String itemKey = evt.getItemKey();
        //已选能力项逻辑赋值,就是把已经选择的能力项放到已选能力项中
        if ("addentry".equals(itemKey)) {
            //打开选择之前先把分录中的能力项同步过来
            setCapacityItemsValue();
            // click() opens the capitemclick picker programmatically, and the selection made there
            // reaches the grid through the capitemclick branch of propertyChanged.
            MulBasedataEdit capItemClick = this.getControl("capitemclick");
            //打开能力项选择
            capItemClick.click();
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // In EDIT status the saved grid rows are mirrored into capitemclick, so the field starts
        // out matching the record; a new record has no rows to copy.
        super.beforeBindData(e);
        //获取当前表单的状态
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.EDIT.equals(status)) {
            setCapacityItemsValue();
        }
    }

    /**
     * 设置能力库项的赋值
     */
    private void setCapacityItemsValue() {
        // Both the grid-to-field copy here and the field-to-grid rebuild in setCapacityItemsValue
        // are bracketed by beginInit and endInit on the concrete model, so the writes count as
        // initialisation and not as edits.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        //已经选择的能力项赋值
        Long[] capItemIds = this.getModel()
                .getEntryEntity("entryentity").stream().map(dynamicObject -> dynamicObject.getLong("capitem_id"))
                .toArray(Long[]::new);
        // Example: grid rows whose capitem ids are 101 and 102 set capitemclick to [101, 102]; an
        // empty grid sets it to an empty array.
        this.getModel().setValue("capitemclick", capItemIds);
        //避免已选能力项数据修改状态
        CommUtils.setPropertyNotDataChanged(this.getModel(), "capitemclick");
        model.endInit();
    }

    /**
     * 处理能力库项赋值后的附加事件
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        // Visibility, the not-limited flags and the required flags are all derived from the values
        // just bound, so they run on every open, whether new or existing.
        super.afterBindData(eventObject);
        //显示主题适用范围手风琴是否切换
        showSubjectRangeChange();
        //处理不限国家/地区/组织
        showCountryAndOrgNot();
        //控制岗位和职务哪个必填
        jobAndPostMustInput();
        //获取当前表单的状态
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // On a new record every parent in the job chain is empty, so each call disables the level
        // below it and clears it, leaving only designorg editable.
        if (OperationStatus.ADDNEW.equals(status)) {
            //初始状态下设置下级不可编辑
            //设计组织
            fieldDoEnable("designorg", "jobscm");
            //职务体系
            fieldDoEnable("jobscm", "capstorjobseq");
            //职务序列
            mulFieldDoEnable("capstorjobseq", "capstorjobfamily");
            //职务族
            mulFieldDoEnable("capstorjobfamily", "capstorjobclass");
            //职务种类
            mulFieldDoEnable("capstorjobclass", "capjob");
        }
        //重置数据修改状态
        this.getModel().setDataChanged(false);
    }

    /**
     * 如果设置了国家/地区或者组织就需要去掉不限国家/地区和不限组织的值
     */
    private void showCountryAndOrgNot() {
        //获取国家或地区的值
        DynamicObjectCollection country = (DynamicObjectCollection) this.getModel().getValue("country");
        //获取组织的值
        DynamicObjectCollection org = (DynamicObjectCollection) this.getModel().getValue("capacityorg");
        //设置了国家/地区,自动去掉不限国家/地区
        if (country.size() > 0) {
            // A bound record that already lists countries cannot also be flagged as not limited by
            // country, so the flag is unticked; the same rule applies to organisations below.
            this.getModel().setValue("countrynot", false);
        }
        //设置了组织,自动去掉不限组织
        if (org.size() > 0) {
            this.getModel().setValue("orgnot", false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // The page cache carries the "true" flags that afterF7Select sets just before it writes
        // the middle job levels.
        IPageCache pageCache = this.getView().getPageCache();
        //字段key
        String name = args.getProperty().getName();
        //当主体适用范围改变
        if ("type".equals(name)) {
            //显示主题适用范围手风琴是否切换
            showSubjectRangeChange();
            //主题适用范围改变的特殊处理
            setValueBySubjectRangeChange();
        }
        //处理国家地区选项下赋值后必录以及不限国家地区勾选操作
        setCountryControlVisible(name);
        //处理组织选项下赋值后必录以及不限组织勾选操作
        setOrgControlVisible(name);
        //处理管理人员赋值操作
        setAdminControlVisible(name);
        //当设计组织改变后，控制职务体系可编辑与否
        if ("designorg".equals(name)) {
            // A change of design organisation enables or disables jobscm by whether an
            // organisation is set, and always clears the old job system.
            fieldDoEnable("designorg", "jobscm");
        }
        if ("jobscm".equals(name)) {
            // jobscm feeds both the sequence picker and the job picker's jobscm filter, so both
            // are re-enabled or disabled and cleared when it changes.
            fieldDoEnable("jobscm", "capstorjobseq");
            fieldDoEnable("jobscm", "capjob");
        }
        if ("capstorjobseq".equals(name)) {
            // A user change to the sequences clears the chosen jobs; a change written by the
            // capjob back-fill arrives with the flag set, so the jobs are kept and the one-shot
            // flag is cleared for the next change.
            if (!"true".equals(pageCache.get("capstorjobseq"))) {
                //清空职务字段的值
                this.getModel().setValue("capjob", null);
            } else {
                //清空标志
                pageCache.put("capstorjobseq", null);
            }
            // Families always depend on the current sequences, so they are re-enabled or disabled
            // and cleared even when the change came from the back-fill.
            mulFieldDoEnable("capstorjobseq", "capstorjobfamily");
        }
        if ("capstorjobfamily".equals(name)) {
            if (!"true".equals(pageCache.get("capstorjobfamily"))) {
                //清空职务字段的值
                this.getModel().setValue("capjob", null);
            } else {
                //清空标志
                pageCache.put("capstorjobfamily", null);
            }
            mulFieldDoEnable("capstorjobfamily", "capstorjobclass");
        }
        //职务种类
        if ("capstorjobclass".equals(name)) {
            // Job class is the lowest middle level, so besides the flag check there is no child
            // field to enable or clear.
            if (!"true".equals(pageCache.get("capstorjobclass"))) {
                //清空职务字段的值
                this.getModel().setValue("capjob", null);
            } else {
                //清空标志
                pageCache.put("capstorjobclass", null);
            }
        }
        //当选中的条目发生改变
        if ("capitemclick".equals(name)) {
            // Each selected entry of a multi-select field carries the base data id under
            // fbasedataid_id; the list keeps the order of the selection.
            MulBasedataDynamicObjectCollection value = (MulBasedataDynamicObjectCollection) this.getModel().getValue("capitemclick");
            //已经选择的能力库项
            List<Long> capacityItemIds = value.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).
                    collect(Collectors.toList());
            //设置明细
            setCapacityItemEntity(capacityItemIds);
        }
        //能力库适用范围类型
        if ("rangetype".equals(name)) {
            //查询提示语
            Map<Long, String> promptMap = (Map<Long, String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
                    "queryPromptIdAndContent", new Object[]{this.getModel()
                            .getDataEntityType().getName(), "hintap", this.getModel().getDataEntity()});
            // The logged text is the map itself when it is empty and its toString form otherwise.
            logger.info("能力库提示语接口返回信息：" + (CollectionUtils.isEmpty(promptMap) ? promptMap : promptMap.toString()));
            Hint hint = this.getControl("hintap");
            // Each returned entry places one prompt text on the hintap control, under the key
            // given by the entry.
            for (Map.Entry<Long, String> entry : promptMap.entrySet()) {
                hint.setContent(entry.getKey(), entry.getValue());
            }
            //控制岗位和职务哪个必填
            jobAndPostMustInput();
            //清空专业管理类控件的值
            cleanProfessionalControl();
        }
    }

    /**
     * 主题适用范围改变的特殊处理
     */
    private void setValueBySubjectRangeChange() {
        // Example: PROFESSIONAL ticks both not-limited flags, empties country and organisation and
        // selects isadminnot; GENERAL or MANAGEAL instead empty the job chain and post; any other
        // value changes nothing.
        String type = (String) this.getModel().getValue("type");
        //如果主题是专业类
        if (CapacityStorageTypeEnum.PROFESSIONAL.getNumber().equals(type)) {
            //将不限国家/地区设置为true
            this.getModel().setValue("countrynot", true);
            //将不限组织设置为true
            this.getModel().setValue("orgnot", true);
            //将其他字段清空
            this.getModel().setValue("country", null);
            // The not-limited flags are ticked before the lists are emptied, so when
            // setCountryControlVisible and setOrgControlVisible react to the flags, the lists are
            // made optional.
            this.getModel().setValue("capacityorg", null);
            //管理人员默认处理
            this.getModel().setValue("isadminnot", true);
            this.getModel().setValue("isadminfalse", false);
            this.getModel().setValue("isadmintrue", false);
            //如果主题适用范围是通用类或管理类
        } else if (CapacityStorageTypeEnum.GENERAL.getNumber().equals(type) || CapacityStorageTypeEnum.MANAGEAL.getNumber().equals(type)) {
            //清空专业类管理值
            cleanProfessionalControl();
        }
    }

    /**
     * 清空专业类管理值
     */
    private void cleanProfessionalControl() {
        //设计组织
        this.getModel().setValue("designorg", null);
        //职务体系
        this.getModel().setValue("jobscm", null);
        //职务序列
        this.getModel().setValue("capstorjobseq", null);
        //职务族
        this.getModel().setValue("capstorjobfamily", null);
        //职务种类
        this.getModel().setValue("capstorjobclass", null);
        //职务
        this.getModel().setValue("capjob", null);
        //岗位
        this.getModel().setValue("post", null);
    }

    /**
     * 管理人员赋值操作
     */
    private void setAdminControlVisible(String name) {
        // The three admin checkboxes behave like one choice: ticking any one unticks the other
        // two. Unticking one changes nothing else, so all three may end up unticked.
        if ("isadminnot".equals(name)) {
            //获取isadminnot的字段值
            Boolean isadminnot = (Boolean) this.getModel().getValue("isadminnot");
            //处理当其他两个字段的值
            if (isadminnot) {
                this.getModel().setValue("isadmintrue", false);
                this.getModel().setValue("isadminfalse", false);
            }
        }
        if ("isadmintrue".equals(name)) {
            Boolean isadmintrue = (Boolean) this.getModel().getValue("isadmintrue");
            if (isadmintrue) {
                this.getModel().setValue("isadminnot", false);
                this.getModel().setValue("isadminfalse", false);
            }
        }
        if ("isadminfalse".equals(name)) {
            Boolean isadminfalse = (Boolean) this.getModel().getValue("isadminfalse");
            if (isadminfalse) {
                this.getModel().setValue("isadminnot", false);
                this.getModel().setValue("isadmintrue", false);
            }
        }
    }

    /**
     * 处理国家地区选项下赋值后必录以及不限国家地区勾选操作
     */
    private void setCountryControlVisible(String name) {
        // Ticking countrynot makes country optional and clears it; unticking it makes at least one
        // country required again.
        if ("countrynot".equals(name)) {
            //获取countrynot的字段值
            Boolean countrynot = (Boolean) this.getModel().getValue("countrynot");
            MulBasedataEdit mulBasedataEdit = this.getControl("country");
            //勾选了
            if (countrynot) {
                mulBasedataEdit.setMustInput(false);
                //将赋值清空
                this.getModel().setValue("country", null);
                //刷新界面
                this.getView().updateView("country");
            } else {
                mulBasedataEdit.setMustInput(true);
            }
        }
    }

    /**
     * 处理组织选项下赋值后必录以及不限组织勾选操作
     */
    private void setOrgControlVisible(String name) {
        // The organisation list follows the same rule with orgnot: ticked means optional and
        // emptied, unticked means required.
        if ("orgnot".equals(name)) {
            //获取orgnot的字段值
            Boolean orgnot = (Boolean) this.getModel().getValue("orgnot");
            MulBasedataEdit mulBasedataEdit = this.getControl("capacityorg");
            //勾选了
            if (orgnot) {
                mulBasedataEdit.setMustInput(false);
                //将赋值清空
                this.getModel().setValue("capacityorg", null);
                //刷新界面
                this.getView().updateView("capacityorg");
            } else {
                mulBasedataEdit.setMustInput(true);
            }
        }
    }

    /**
     * 设置选中的条目
     */
    private void setCapacityItemEntity(List<Long> capacityItemIds) {
        // The rebuild always starts by deleting every row, so the grid ends up holding exactly the
        // current selection and never keeps stale rows.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        //先删除已有的数据
        model.deleteEntryData("entryentity");
        //如果没有选中就直接返回
        if (CollectionUtils.isEmpty(capacityItemIds)) {
            // An empty or null selection leaves the grid with no rows, which also covers the user
            // clearing every item.
            return;
        }
        //开始设置值
        model.beginInit();
        // The setter has one column, capitem, and one row per id. Example: ids [7, 9] create two
        // rows whose capitem values are 7 and 9, in that order.
        TableValueSetter setter = new TableValueSetter();
        setter.addField("capitem");
        for (Long id : capacityItemIds) {
            setter.addRow(id);
        }
        // All the rows are created in one batch call rather than one at a time, and updateView
        // then redraws the grid from the model.
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 控制岗位和职务哪个必填
     */
    private void jobAndPostMustInput() {
        // These required flags are applied when the form is bound and each time rangetype changes;
        // any value other than the three listed range types leaves the flags unchanged.
        BasedataEdit designOrg = this.getControl("designorg");
        BasedataEdit jobScm = this.getControl("jobscm");
        BasedataEdit jobSeq = this.getControl("capstorjobseq");
        BasedataEdit post = this.getControl("post");
        //当适用范围维度为职务时【职务】解锁为必录项，【岗位】隐藏
        if (CapacityStorageRangeTypeEnum.JOB.getNumber().equals(this.getModel().getValue("rangetype"))) {
            designOrg.setMustInput(true);
            jobScm.setMustInput(true);
            jobSeq.setMustInput(true);
            post.setMustInput(false);
            // JOB makes design organisation, job system and job sequence required and post
            // optional, and hides both labels.
            this.getView().setVisible(false, "joblabelap", "postlabelap");
        }
        //当适用范围维度为岗位时【岗位】解锁为必录项，【职务】隐藏
        if (CapacityStorageRangeTypeEnum.POST.getNumber().equals(this.getModel().getValue("rangetype"))) {
            // POST reverses the required flags, so only post is required, and also hides both
            // labels.
            designOrg.setMustInput(false);
            jobScm.setMustInput(false);
            jobSeq.setMustInput(false);
            post.setMustInput(true);
            this.getView().setVisible(false, "joblabelap", "postlabelap");
        }
        //当适用范围维度为职务&岗位时【职务】&【岗位】都解锁为必录项
        if (CapacityStorageRangeTypeEnum.JOBANDPOST.getNumber().equals(this.getModel().getValue("rangetype"))) {
            // JOBANDPOST requires all four fields and shows both the job and post labels.
            designOrg.setMustInput(true);
            jobScm.setMustInput(true);
            jobSeq.setMustInput(true);
            post.setMustInput(true);
            this.getView().setVisible(true, "joblabelap", "postlabelap");
        }
    }

    /**
     * 根据上级是否有值控制下级是否可编辑，并清空下级的值
     */
    private void fieldDoEnable(String field, String nextField) {
        // Used for single-value levels: an empty parent disables the child. The child is cleared
        // in both cases, so any change of parent drops the child selection.
        DynamicObject fieldObj = (DynamicObject) this.getModel().getValue(field);
        if (fieldObj == null) {
            this.getView().setEnable(Boolean.FALSE, nextField);
        } else {
            this.getView().setEnable(Boolean.TRUE, nextField);
        }
        this.getModel().setValue(nextField, null);
    }

    /**
     * 根据多值上级是否有值控制下级是否可编辑，并清空下级的值
     */
    private void mulFieldDoEnable(String field, String nextField) {
        // Multi-value counterpart of fieldDoEnable: the child is enabled only if the parent holds
        // at least one entry, and it is always cleared.
        DynamicObjectCollection fieldList = (DynamicObjectCollection) this.getModel().getValue(field);
        if (fieldList.size() > 0) {
            this.getView().setEnable(Boolean.TRUE, nextField);
        } else {
            this.getView().setEnable(Boolean.FALSE, nextField);
        }
        this.getModel().setValue(nextField, null);
    }

    /**
     * 根据主题适用范围类型不同，显示不同的维度标签和选择项
     */
    private void showSubjectRangeChange() {
        //第一个控制组合组件的显示和隐藏，第二个是相应内容的显示与隐藏
        String type = (String) this.getModel().getValue("type");
        //如果主题是专业类
        if (CapacityStorageTypeEnum.PROFESSIONAL.getNumber().equals(type)) {
            this.getView().setVisible(Boolean.FALSE, "subjectrange0");
            this.getView().setVisible(Boolean.TRUE, "subjectrange1");
        } else {//主题适用范围为通用类或管理类
            this.getView().setVisible(Boolean.TRUE, "subjectrange0");
            this.getView().setVisible(Boolean.FALSE, "subjectrange1");
            //如果主体适用范围为通用类，那么这不显示管理人员
            if (CapacityStorageTypeEnum.GENERAL.getNumber().equals(type)) {
                // flexpanelap1 holds the admin checkboxes, shown for MANAGEAL only; a type that is
                // neither GENERAL nor MANAGEAL leaves its visibility as it was.
                this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
            } else if (CapacityStorageTypeEnum.MANAGEAL.getNumber().equals(type)) {
                this.getView().setVisible(Boolean.TRUE, "flexpanelap1");
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //当前字段key
        String name = beforeF7SelectEvent.getProperty().getName();
        //获取当前人员id
        Long userId = RequestContext.get().getCurrUserId();
        //如果是能力项选择
        if ("capitemclick".equals(name)) {
            //能力项所属应用
            String appId = AppMetadataCache.getAppInfo("tdcs").getId();
            //基础数据添加权限过滤
            QFilter dataRuleFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                    "getDataRule", new Object[]{userId, appId, "hbss_capacityitem", "47150e89000000ac"
                            , null});
            if (null != dataRuleFilter) {
                //再把查出来的权限添加到当前的查询中
                beforeF7SelectEvent.addCustomQFilter(dataRuleFilter);
            }
        }
        if ("jobscm".equals(name)) {
            //获取设计组织
            DynamicObject designorg = (DynamicObject) this.getModel().getValue("designorg");
            // Limits the job systems offered to those the base data service makes available to the
            // chosen design organisation. It reads designorg directly, relying on jobscm being
            // enabled only while designorg has a value.
            QFilter jobscmhrFilter = BaseDataServiceHelper.getBaseDataFilter("hbjm_jobscmhr", designorg.getLong("id"));
            beforeF7SelectEvent.addCustomQFilter(jobscmhrFilter);
        }
        if ("capstorjobseq".equals(name)) {
            //获取职务体系
            DynamicObject jobScm = (DynamicObject) this.getModel().getValue("jobscm");
            // Sequences are limited to those linked to the chosen job system through the job
            // system and sequence relation records.
            DynamicObject[] scmAndSeqRelation = hbjmJobApplicationService.getScmAndSeqRelation(Lists.newArrayList(jobScm.getLong("id")));
            // 有效职务序列
            List<Long> jobSeqIds = Arrays.stream(scmAndSeqRelation).map(item -> item.getLong("jobseq.id")).collect(Collectors.toList());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", jobSeqIds));
        }
        if ("capstorjobfamily".equals(name)) {
            //获取职务序列
            DynamicObjectCollection jobSeq = (DynamicObjectCollection) this.getModel().getValue("capstorjobseq");
            // Family and class pickers are narrowed by every sequence or family selected above, so
            // picking more parents widens the list of children offered.
            List<Long> jobSeqIds = jobSeq.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            DynamicObject[] familyBySeq = hbjmJobApplicationService.getFamilyBySeq(jobSeqIds);
            List<Long> jobFamilyIds = Arrays.stream(familyBySeq).map(item -> item.getLong("jobfamily.id")).collect(Collectors.toList());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", jobFamilyIds));
        }
        if ("capstorjobclass".equals(name)) {
            //获取职务族
            DynamicObjectCollection jobFamily = (DynamicObjectCollection) this.getModel().getValue("capstorjobfamily");
            List<Long> jobFamilyIds = jobFamily.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            DynamicObject[] classByFamily = hbjmJobApplicationService.getClassByFamily(jobFamilyIds);
            List<Long> jobClassIds = Arrays.stream(classByFamily).map(item -> item.getLong("jobclass.id")).collect(Collectors.toList());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", jobClassIds));
        }
        if ("capjob".equals(name)) {
            //职务体系
            DynamicObject jobScm = (DynamicObject) this.getModel().getValue("jobscm");
            long jobscmId = jobScm.getLong("id");
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The chosen job system id is passed to the job list as a custom parameter as well as
            // applied as a filter.
            showParameter.getShowParameter().setCustomParam("selectedJobscmid", jobscmId);
            beforeF7SelectEvent.addCustomQFilter(new QFilter("jobscm", "=", jobscmId));
            DynamicObjectCollection jobSeq = (DynamicObjectCollection) this.getModel().getValue("capstorjobseq");
            //获取选择的职务序列
            List<Long> jobSeqIds = jobSeq.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            // Each middle level narrows the job list only when something is selected there; an
            // empty level adds no filter, so jobs can be picked directly under a job system.
            if (!CollectionUtils.isEmpty(jobSeqIds)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("jobseq", "in", jobSeqIds));
            }
            DynamicObjectCollection jobFamily = (DynamicObjectCollection) this.getModel().getValue("capstorjobfamily");
            //获取选择的职务族
            List<Long> jobFamilyIds = jobFamily.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(jobFamilyIds)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("jobfamily", "in", jobFamilyIds));
            }
            DynamicObjectCollection jobClass = (DynamicObjectCollection) this.getModel().getValue("capstorjobclass");
            //获取选择的职务种类
            List<Long> jobClassIds = jobClass.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(jobClassIds)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("jobclass", "in", jobClassIds));
            }
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        IPageCache pageCache = this.getView().getPageCache();
        //拿到触发选择的控件的key
        Object source = afterF7SelectEvent.getSource();
        String key = null;
        // Only a multi-select source supplies a key; any other source leaves key null and the
        // event is ignored.
        if (source instanceof MulBasedataEdit) {
            MulBasedataEdit mulBasedataEdit = (MulBasedataEdit) source;
            key = mulBasedataEdit.getKey();
        }
        //设置职务的下拉弹窗的回调
        if ("capjob".equals(key)) {
            //获取选中的capjob的简单值
            MulBasedataDynamicObjectCollection value = (MulBasedataDynamicObjectCollection) this.getModel().getValue("capjob");
            List<Long> capJobIds = value.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).
                    collect(Collectors.toList());
            //设置关联上级
            if (capJobIds.size() > 0) {
                // Example: job A in sequence 1, family 10, class 100 and job B in sequence 1,
                // family 11, class 100 give sequences {1}, families {10, 11} and classes {100};
                // the sets remove the duplicates.
                DynamicObject[] jobHrData = hbjmJobApplicationService.getJobHrData(capJobIds);
                // 获取选中职务所属的上级数据;
                Set<Long> jobSeqIds = new HashSet<>(16);
                Set<Long> jobFamilyIds = new HashSet<>(16);
                Set<Long> jobClassIds = new HashSet<>(16);
                for (DynamicObject dynamicObject : jobHrData) {
                    jobSeqIds.add(dynamicObject.getLong("jobseq"));
                    jobFamilyIds.add(dynamicObject.getLong("jobfamily"));
                    jobClassIds.add(dynamicObject.getLong("jobclass"));
                }
                // 自动填充回去;
                pageCache.put("capstorjobseq", "true");
                this.getModel().setValue("capstorjobseq", jobSeqIds.toArray());
                pageCache.put("capstorjobfamily", "true");
                this.getModel().setValue("capstorjobfamily", jobFamilyIds.toArray());
                pageCache.put("capstorjobclass", "true");
                this.getModel().setValue("capstorjobclass", jobClassIds.toArray());
            }
            //再给职务字段赋值
            this.getModel().setValue("capjob", capJobIds.toArray());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 提交后
        if ("submit".equals(operateKey)) {
            // 提交成功
            if (args.getOperationResult().isSuccess()) {
                this.getModel().setDataChanged(false);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        //避免修改状态
        CommUtils.setPropertyNotDataChanged(this.getModel(), "capitemclick");
    }
}
