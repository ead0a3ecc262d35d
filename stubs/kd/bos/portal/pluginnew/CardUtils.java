// Stand-in for the host platform: saves the portal page of a grid as a new portal_scheme row.
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.portal.constant.SchemeType;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;

public class CardUtils {

    private final IFormView view;

    public CardUtils(IFormView view, IPageCache pageCache, IDataModel model, Log log) {
        this.view = view;
    }

    public boolean saveMainPageInfo(SchemeType schemeType, String layout, Map<String, String> cardConfig, Object org, DynamicObject saveAs) {
        DynamicObject scheme = new DynamicObject("portal_scheme");
        scheme.set("number", saveAs.getString("number"));
        Object name = saveAs.get("name");
        scheme.set("name", name instanceof LocaleString ? ((LocaleString) name).getLocaleValue() : String.valueOf(name));
        scheme.set("formnum", view.getEntityId());
        scheme.set("schemetype", schemeType.name());
        scheme.set("enable", "1");
        scheme.set("ispreset", "0");
        scheme.set("layout", layout);
        DynamicObjectCollection cards = new DynamicObjectCollection();
        cardConfig.values().forEach(json -> {
            DynamicObject card = new DynamicObject("cards");
            JSONObject cardJson = JSON.parseObject(json);
            cardJson.forEach(card::set);
            cards.add(card);
        });
        scheme.set("cards", cards);
        scheme.set("createtime", new Date());
        DataStore.get().save(scheme);
        ((FormView) view).fact("saved portal_scheme " + scheme.get("id") + " number " + scheme.get("number")
                + " name " + scheme.get("name") + " cards " + cardConfig.keySet() + " layout " + layout);
        return true;
    }
}
