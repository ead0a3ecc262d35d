/*
 * Builds a card layout on a form view. It parses a JSON list of entries and rebuilds the
 * "infoflex" control as a vertical flex container. That container holds one horizontal flex panel
 * per entry. It then opens the given form in view mode inside each panel, passing the whole list
 * and that entry's index. A separate helper fills a tooltip's form parameters with labels split
 * from one string.
 */
package kd.hr.hrti.formplugin.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * 动态表单公共业务方法
 */
public class FormCommonService {

    /* 水平弹性容器模型 */
    public FlexPanelAp createFlexPanelAp(String key){
        FlexPanelAp containerAp = new FlexPanelAp();
        containerAp.setKey(key);
        containerAp.setDirection("row");  	// 元素水平
        containerAp.setJustifyContent("flex-start");// 对齐方式，起点对齐
        containerAp.setAlignItems("stretch");
        containerAp.setOverflow("visible");	// 是否显示滚动条，显示
        containerAp.setWrap(false);			// 行截断，截断
        return containerAp;
    }

    /* 垂直弹性容器模型 */
    public FlexPanelAp createParentFlexPanelAp(String key){
        FlexPanelAp containerAp = new FlexPanelAp();
        containerAp.setKey(key);
        containerAp.setDirection("column");  	// 元素垂直
        containerAp.setJustifyContent("flex-start");// 对齐方式，起点对齐
        containerAp.setAlignItems("stretch");
        containerAp.setWrap(false);			// 行截断，截断
        return containerAp;
    }

    /* 显示表单 */
    public void showInfoDetailCard(IFormView view,String targetKey,String formId,Map<String, Object> customMap){
        FormShowParameter fsp = new FormShowParameter();
        // InContainer with a target key renders the form inside the control of that key, so that
        // container must already exist in the view.
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId(formId);
        fsp.setCustomParams(customMap);
        view.showForm(fsp);
    }

    /* 渲染表单 */
    public void buildInfoDetailFlex(IFormView view,String sortInfoListStr,String formId){
        // 每条信息对应一个卡片容器
        List<Map<String, Object>> sortInfoList = SerializationUtils.fromJsonString(sortInfoListStr, List.class);
        // The key equals the control replaced below, so the view must already hold a control named
        // "infoflex".
        FlexPanelAp parentPanelAp = createParentFlexPanelAp("infoflex");
        for(int i = 0; i < sortInfoList.size(); i++){
            // Child keys run "infoflex0", "infoflex1" and so on; the second loop rebuilds the same
            // names to target them.
            String targetKey = "infoflex"+i;
            FlexPanelAp flexPanelAp = createFlexPanelAp(targetKey);
            parentPanelAp.getItems().add(flexPanelAp);
        }
        // The new panels must be in the view before any form is shown into them. An empty list
        // leaves the container with no children and opens no forms.
        view.updateControlMetadata("infoflex", parentPanelAp.createControl());
        for(int i = 0; i < sortInfoList.size(); i++){
            String targetKey = "infoflex"+i;
            Map<String, Object> customMap = Maps.newHashMap();
            // Each card gets the full list plus its own index, e.g. the second of three cards
            // receives all three entries and currSize 1.
            customMap.put("data", sortInfoList);
            customMap.put("currSize", i);
            showInfoDetailCard(view,targetKey,formId, customMap);
        }
    }

    /* 悬浮显示更多标签 */
    public void showMoreLabel(BeforeShowTipsEvent evt, String labelKey, String moreLabel) {
        String key = ((Control) evt.getSource()).getKey();
        // Only the tooltip of the control matching labelKey is changed; other events pass through
        // untouched.
        if(labelKey.equals(key)) {
            FormShowParameter fsp = evt.getFormshowParameter();
            if(fsp == null) {
                fsp = new FormShowParameter();
                evt.setFormshowParameter(fsp);
            }
            // For example, "A、B" becomes ["A","B"], sent as a Base64 string under "moreLabel".
            String[] split = moreLabel.split("、");
            fsp.setCustomParam("moreLabel", SerializationUtils.serializeToBase64(Lists.newArrayList(split)));
        }
    }
}
