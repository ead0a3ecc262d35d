/*
 * Configures one card of the portrait report workbench by letting the user pick the form the card
 * shows. After binding, it reads the parent workbench view's page cache to find which portrait
 * card forms are still unused. It then shows the counts in the tips label and stores the unused
 * form ids under filterIds. Clicking the card form name field opens a modal picker that receives
 * those ids, and the picker's closing callback writes the chosen form number and name into the
 * card fields.
 */
package kd.hr.hrti.formplugin.web.portrait;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.pluginnew.CustomCardConfigPlugin;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.BizApplicationService;

/**
 * @Description: 画像分析报告工作台卡片配置页插件
 */
public class CardConfigPlugin extends CustomCardConfigPlugin {

    private static final Log LOG = LogFactory.getLog(CardFormListPlugin.class);

    private static final BizApplicationService BIZ_SERVICE = ServiceFactory.getService(BizApplicationService.class);

    @Override
    public void click(EventObject evt) {
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // Only the card form name field is handled here; every other click keeps the base card
        // config behaviour.
        if (key.equals("cardformname")) {
            showCustomFormList();
        } else {
            super.click(evt);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The parent workbench keeps the ids of cards removed during the current edit as a JSON
        // list; a missing or empty entry means none were removed.
        String cache_tempDel = this.getView().getParentView().getPageCache().get("cache_TempDel");
        List<String> cacheCardIds = HRStringUtils.isEmpty(cache_tempDel) ? Lists.newArrayList() : SerializationUtils.fromJsonString(cache_tempDel, List.class);
        String cache_allCardConfig = this.getView().getParentView().getPageCache().get("cache_allCardConfig");
        Map<String, String> allCardConfigMap = HRStringUtils.isEmpty(cache_allCardConfig) ? Maps.newHashMap() : SerializationUtils.fromJsonString(cache_allCardConfig, Map.class);
        // Removed cards are dropped from the map of all card configs, keyed by card id, so their
        // forms count as free again.
        cacheCardIds.forEach(allCardConfigMap::remove);
        Set<String> cardFormNumList = Sets.newHashSetWithExpectedSize(allCardConfigMap.size());
        allCardConfigMap.forEach((cardId, cardInfo) -> {
            try {
                // Each card config is JSON text; a card whose text fails to parse is logged and
                // skipped, so its form is not counted as selected.
                cardFormNumList.add((String) HRJSONUtils.cast(cardInfo, Map.class).get("cardformnum"));
            } catch (IOException exception) {
                LOG.error("parse-cardFormNum-error");
            }
        });

        String appId = AppMetadataCache.getAppInfo("hrti").getId();
        List<String> formIds = BizAppServiceHelp.getFormsIdByAppId(appId);
        DynamicObject[] formMetadataInfo = BIZ_SERVICE.queryFormInfoByFormIds(formIds);
        // Keeps only forms of the hrti app whose inherit path equals the fixed portrait card path
        // and whose type is not "2"; these make up the total offered.
        List<DynamicObject> allPortraitCardInfo = Arrays.stream(formMetadataInfo).filter((infoDy) -> {
            return "/910EZ6ZX680".equals(infoDy.getString("inheritpath"));
        }).filter((infoDy) -> {
            return !infoDy.getString("type").equals("2");
        }).collect(Collectors.toList());

        // Forms already used by a card are left out, so the picker lists only forms that are still
        // free.
        List<DynamicObject> filterInfo = allPortraitCardInfo.stream().filter((infoDy) -> {
            return !cardFormNumList.contains(infoDy.getString("number"));
        }).collect(Collectors.toList());
        List<String> filterIds = filterInfo.stream().map(info -> info.getString("id")).collect(Collectors.toList());
        LOG.info(filterIds.toString());
        int allPortraitCardNum = allPortraitCardInfo.size();
        int selectNum = cardFormNumList.size();
        Label tips = (Label)this.getControl("tips");
        // Example: 10 portrait forms and 3 used card forms give the numbers 10, 3 and 7.
        tips.setText(ResManager.loadKDString("平台共提供{0}个卡片供选择，已选{1}个卡片，还可选{2}个卡片。",
                "CardConfigPlugin_0", "hrmp-hrti-formplugin", new Object[]{allPortraitCardNum, selectNum, allPortraitCardNum - selectNum}));
        // Stored as Base64 for showCustomFormList and for CardFormListPlugin, which reads this key
        // from its parent view's page cache.
        this.getPageCache().put("filterIds", SerializationUtils.serializeToBase64(filterIds));
    }


    private void showCustomFormList() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hrti_card_custformlist");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, "cardformlist"));
        fsp.setCustomParam("filterIds", this.getPageCache().get("filterIds"));
        this.getView().showForm(fsp);
    }

    public void closedCallBack(ClosedCallBackEvent eve) {
        if ("cardformlist".equals(eve.getActionId())) {
            @SuppressWarnings("unchecked")
            Map<String, Object> returnMap = (Map)eve.getReturnData();
            // An empty return leaves the fields as they were; otherwise the form name fills both
            // the title and the name field.
            if (!CollectionUtils.isEmpty(returnMap)) {
                String formNum = (String)returnMap.get("formNum");
                String formName = (String)returnMap.get("formName");
                this.getModel().setValue("cardtitle", formName);
                this.getModel().setValue("cardformnum", formNum);
                this.getModel().setValue("cardformname", formName);
            }
        }

    }


}
