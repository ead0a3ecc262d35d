/*
 * Drives the portrait report workbench page, which lays out cards in a grid. On creation it loads
 * the portal scheme named by the strSchemeId custom parameter and draws its cards; in edit mode it
 * also shows the float menu and schedules a switch into design mode. Float menu items add cards,
 * switch to another preset scheme, cancel, or finish editing. Finishing drops cards deleted during
 * the session from the layout and page cache, saves the layout as a group scheme and returns the
 * newest scheme id to the caller.
 */
package kd.hr.hrti.formplugin.web.portrait;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.BizApplicationService;

/**
 * @Description: 画像分析报告工作台插件
 */
public class WorkBenchPlugin extends GridContainerPlugin implements ItemClickListener {

    private static final Log logger = LogFactory.getLog(WorkBenchPlugin.class);

    private static final BizApplicationService BIZ_SERVICE = ServiceFactory.getService(BizApplicationService.class);

    /**
     * Scheme loaded in edit mode when strSchemeId is missing or is an empty string.
     */
    private static final Long DEFAULT_ID = 1585418459888582656L;

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        logger.info("customParams:{}", customParams);
        if (!CollectionUtils.isEmpty(customParams)) {
            Object operationStatus = customParams.get("status");
            // Only the status value VIEW counts as read-only; any other status, or none, opens the
            // page for editing.
            boolean isView = !Objects.isNull(operationStatus) &&
                    OperationStatus.VIEW.toString().equals(operationStatus.toString());

            Object strSchemeObj;
            if (isView) { //非编辑界面
                strSchemeObj = customParams.get("strSchemeId");
            } else {
                //未传方案id时使用默认id
                strSchemeObj = Objects.isNull(customParams.get("strSchemeId")) ? DEFAULT_ID : customParams.get("strSchemeId");
                // A string id is turned into a Long, and an empty string falls back to DEFAULT_ID;
                // ids that are not strings are used as they are.
                if(strSchemeObj instanceof String){
                    if (HRStringUtils.isEmpty(strSchemeObj.toString())) {
                        strSchemeObj = DEFAULT_ID;
                    } else {
                        strSchemeObj = Long.parseLong(strSchemeObj.toString());
                    }
                }
                // The switch to design mode is deferred to clientCallBack through the action
                // callback rather than done while the data is being created.
                this.getView().addClientCallBack("action", 0);
            }

            logger.info("strSchemeObj:{}", strSchemeObj);
            DynamicObject schemeObj = BusinessDataServiceHelper
                    .loadSingle(strSchemeObj,
                            "portal_scheme",
                            "id,layout,schemetype,ismultiorg");
            // When a scheme is found, its cards are drawn and the base creation is skipped; with
            // no params or no scheme, the float menu is hidden and the base behaviour runs.
            if (!Objects.isNull(schemeObj)) {
                logger.info("schemeObj:{}", schemeObj);
                refreshGridContainer(schemeObj);//刷新卡片
                this.getView().setVisible(!isView, "floatmenu");
                return;
            }
        }
        this.getView().setVisible(Boolean.FALSE, "floatmenu");
        super.afterCreateNewData(e);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        if (HRStringUtils.equals(e.getName(), "action")) {
            // A loading mask is shown while the grid changes to design mode.
            this.getView().showLoading(new LocaleString(ResManager.loadKDString("视图加载中，请稍候。", "WorkBenchPlugin_0", "hrmp-hrti-formplugin", new Object[0])), 3000);
            this.changeToDesignMode();
        }

    }

    public void itemClick(ItemClickEvent evt) {
        Map<String, Object> paramMap = evt.getParamsMap();
        String key = evt.getItemKey();
        if ("addCard".equals(key)) {
            if (paramMap.get("layout") != null) {
                this.getPageCache().put("layout", paramMap.get("layout").toString());
            }
            showNewCardTypeForm(null);
        } else if ("editEnd".equals(key)) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            String layout = (String)paramMap.get("layout");
            List<Map<String, Object>> newLayoutList = SerializationUtils.fromJsonString(layout, List.class);
            List<String> tempDelIds = this.getTempDelIds();
            // Layout entries carry the card id in i, and cards deleted during the session are
            // dropped; for example, ids a, b and c with b deleted leave a and c.
            newLayoutList.removeIf((value) ->{
                return tempDelIds.contains(value.get("i"));
            });
            layout = SerializationUtils.toJsonString(newLayoutList);
            // This must run after the deleted ids were read above, because it resets that list to
            // empty.
            Map<String, String> allCardConfigMap = this.clearCache();
            DynamicObject dynamicObject = this.buildSaveAsSchemObj(customParams);
            CardUtils cardUtils = new CardUtils(this.getView(), this.getPageCache(), this.getModel(), logger);
            boolean success = cardUtils.saveMainPageInfo(SchemeType.GroupScheme, layout, allCardConfigMap, null, dynamicObject);
            if (success) {
                // The save only reports success, so the newest scheme with the caller's number is
                // looked up to get the id to return.
                String strSchemeId = BIZ_SERVICE.queryNewestSchemeIdByNumber(String.valueOf(customParams.get("number")));
                if (HRStringUtils.isEmpty(strSchemeId)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("保存失败，请稍后再试或联系管理员。", "WorkBenchPlugin_1", "hrmp-hrti-formplugin", new Object[0]));
                } else {
                    Map<String, Object> returnMap = Maps.newHashMap();
                    returnMap.put("strSchemeId", strSchemeId);
                    // The id goes to the parent before the view closes, and sendFormAction pushes
                    // the close to the client.
                    this.getView().returnDataToParent(returnMap);
                    this.getView().close();
                    this.getView().sendFormAction(this.getView());
                }
            }
        } else if ("editCancel".equals(key)) {
            this.getView().close();
        } else if ("switch".equals(key)) {
            showSchemeSwitchList();
        } else {
            super.itemClick(evt);
        }
    }

    /**
     * @Description: 切换到视图带出方案清单
     */
    private void showSchemeSwitchList() {
        ListShowParameter lsp = ShowFormHelper.createShowListForm("portal_scheme", false);
        List<QFilter> rangeFilterList = Lists.newArrayList();
        String formNum = this.getView().getEntityId();
        // Only enabled, preset schemes of this same form are offered.
        rangeFilterList.add(new QFilter("formnum", "=", formNum).and(new QFilter("enable", "=", "1")).and(new QFilter("ispreset", "=", "1")));
        lsp.setListFilterParameter(new ListFilterParameter(rangeFilterList, null));
        lsp.setCloseCallBack(new CloseCallBack(this, "CallBack_getScheme"));
        this.getView().showForm(lsp);
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        Object retDataObj = e.getReturnData();
        String actionId = e.getActionId();
        if (actionId.equals("CallBack_getScheme") && retDataObj instanceof ListSelectedRowCollection) {
            // Only the first selected row is used, and its key is parsed as a Long scheme id.
            Long schemeId = Long.parseLong(((ListSelectedRowCollection)retDataObj).getPrimaryKeyValues()[0].toString());
            DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(schemeId, "portal_scheme");
            refreshGridContainer(schemeObj);
            // After the chosen scheme is redrawn, design mode is entered again through the same
            // deferred action callback.
            this.getView().addClientCallBack("action", 0);
        } else {
            // Other callbacks, including CallBack_showAddCardForm from the new card form, go to
            // the base plugin.
            super.closedCallBack(e);
        }

    }


    /**
     * Removes the deleted card ids from the card config map and the card page map, writes both
     * back, empties the deleted id list and returns the pruned config map for saving.
     */
    private Map<String, String> clearCache() {
        Map<String, String> allCardConfigMap = this.getAllCardConfigMap();
        List<String> tempDelIds = this.getTempDelIds();
        Map<String, String> cardPageMap = this.getCardPageMap();
        //删除临删缓存
        tempDelIds.forEach(allCardConfigMap::remove);
        tempDelIds.forEach(cardPageMap::remove);
        String jsonStr = SerializationUtils.toJsonString(allCardConfigMap);
        this.getPageCache().put("cache_allCardConfig", jsonStr);
        this.setCardPageMap(cardPageMap);
        this.updateTempDelIds(new ArrayList());
        return allCardConfigMap;
    }


    /**
     * Builds an unsaved save-as record holding the caller's number and name; a missing number
     * becomes the text "null", and a missing name becomes HP_ followed by the current millisecond
     * clock.
     */
    private DynamicObject buildSaveAsSchemObj(Map<String, Object> customParams) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("pc_main_scheme_saveas");
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("number", String.valueOf(customParams.get("number")));
        LocaleString localeString = new LocaleString();
        String strName = Objects.isNull(customParams.get("name")) ? "HP_" + System.currentTimeMillis() :
                customParams.get("name").toString();
        localeString.setLocaleValue(strName);
        dynamicObject.set("name", localeString);
        return dynamicObject;
    }

    /**
     * Opens the custom card form modally; a non-empty cardTypeIndex is passed as
     * event_rtn_addcard, while itemClick passes null so none is sent.
     */
    public void showNewCardTypeForm(String cardTypeIndex) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hrti_customcard");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, "CallBack_showAddCardForm"));
        if (StringUtils.isNotEmpty(cardTypeIndex)) {
            fsp.setCustomParam("event_rtn_addcard", cardTypeIndex);
        }
        this.getView().showForm(fsp);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The show parameter's status is forced to ADDNEW, so the view or edit choice in
        // afterCreateNewData comes from the status custom parameter instead.
        args.getFormShowParameter().setStatus(OperationStatus.ADDNEW);
    }

}
