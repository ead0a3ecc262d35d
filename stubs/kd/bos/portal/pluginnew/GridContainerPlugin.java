// Stand-in for the host platform: the portal's card grid: it shows a scheme's cards and keeps the page cache its children read.
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;

public class GridContainerPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        Toolbar floatMenu = getControl("floatmenu");
        floatMenu.addItemClickListener(this);
    }

    /** No scheme: an empty grid. */
    @Override
    public void afterCreateNewData(EventObject e) {
        getPageCache().put("layout", "[]");
        getPageCache().put("cache_allCardConfig", "{}");
    }

    /** "delCard" marks the card of the "cardId" param for deletion. */
    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("delCard".equals(evt.getItemKey())) {
            List<String> tempDelIds = getTempDelIds();
            tempDelIds.add((String) evt.getParamsMap().get("cardId"));
            updateTempDelIds(tempDelIds);
        }
    }

    /** The add-card dialog returns its card, which joins the grid. */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("CallBack_showAddCardForm".equals(e.getActionId()) && e.getReturnData() instanceof Map) {
            Map<?, ?> card = (Map<?, ?>) e.getReturnData();
            Map<String, String> allCardConfig = getAllCardConfigMap();
            int next = allCardConfig.size() + 1;
            while (allCardConfig.containsKey("card" + next)) {
                next++;
            }
            String cardId = "card" + next;
            List<Map<String, Object>> layout = layout();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("i", cardId);
            item.put("x", 0);
            item.put("y", layout.size() * 4);
            item.put("w", 12);
            item.put("h", 4);
            layout.add(item);
            getPageCache().put("layout", JSON.toJSONString(layout));
            putCard(allCardConfig, cardId, (String) card.get("cardformnum"), String.valueOf(card.get("cardtitle")));
            getPageCache().put("cache_allCardConfig", JSON.toJSONString(allCardConfig));
            Map<String, String> cardPageMap = getCardPageMap();
            cardPageMap.put(cardId, showCard(cardId, (String) card.get("cardformnum")));
            setCardPageMap(cardPageMap);
        }
    }

    /** Replaces the cards shown with the scheme's cards. */
    protected void refreshGridContainer(DynamicObject scheme) {
        FormView.views().stream().filter(view -> view.getParentView() == getView() && !view.isClosed()
                && view.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer)
                .collect(Collectors.toList()).forEach(FormView::close);
        getPageCache().put("layout", scheme.getString("layout"));
        Map<String, String> allCardConfig = new LinkedHashMap<>();
        scheme.getDynamicObjectCollection("cards").forEach(card ->
                putCard(allCardConfig, card.getString("cardid"), card.getString("cardformnum"), card.getString("cardtitle")));
        getPageCache().put("cache_allCardConfig", JSON.toJSONString(allCardConfig));
        Map<String, String> cardPageMap = new LinkedHashMap<>();
        scheme.getDynamicObjectCollection("cards").forEach(card ->
                cardPageMap.put(card.getString("cardid"), showCard(card.getString("cardid"), card.getString("cardformnum"))));
        setCardPageMap(cardPageMap);
    }

    private static void putCard(Map<String, String> allCardConfig, String cardId, String formNum, String title) {
        Map<String, String> card = new LinkedHashMap<>();
        card.put("cardid", cardId);
        card.put("cardformnum", formNum);
        card.put("cardtitle", title);
        allCardConfig.put(cardId, JSON.toJSONString(card));
    }

    /** Shows a card's form in its container; returns the view's name. */
    private String showCard(String cardId, String formNum) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formNum);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(cardId);
        getView().showForm(parameter);
        return FormView.views().stream().filter(view -> view.getFormShowParameter() == parameter)
                .findFirst().map(FormView::getName).orElse(formNum);
    }

    protected void changeToDesignMode() {
        getPageCache().put("designMode", "true");
    }

    protected List<String> getTempDelIds() {
        String json = getPageCache().get("cache_TempDel");
        return json == null ? new ArrayList<>() : JSON.parseArray(json, String.class);
    }

    protected void updateTempDelIds(List<String> tempDelIds) {
        getPageCache().put("cache_TempDel", JSON.toJSONString(tempDelIds));
    }

    protected Map<String, String> getAllCardConfigMap() {
        return parse(getPageCache().get("cache_allCardConfig"));
    }

    protected Map<String, String> getCardPageMap() {
        return parse(getPageCache().get("cardPageMap"));
    }

    protected void setCardPageMap(Map<String, String> cardPageMap) {
        getPageCache().put("cardPageMap", JSON.toJSONString(cardPageMap));
    }

    private List<Map<String, Object>> layout() {
        String json = getPageCache().get("layout");
        List<Map<String, Object>> layout = new ArrayList<>();
        if (json != null) {
            JSON.parseArray(json).forEach(item -> layout.add(new LinkedHashMap<>((Map<String, Object>) item)));
        }
        return layout;
    }

    private static Map<String, String> parse(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json != null) {
            JSON.parseObject(json, Feature.OrderedField).forEach((key, value) -> map.put(key, String.valueOf(value)));
        }
        return map;
    }
}
