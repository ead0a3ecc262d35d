// Stand-in for the host platform: the portal's add-card dialog; its OK returns the card to the grid.
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CustomCardConfigPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        getControl("cardformname").addClickListener(this);
        getControl("btnok").addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("cardformnum", getModel().getValue("cardformnum"));
            card.put("cardtitle", new LocaleString((String) getModel().getValue("cardtitle")).toString());
            card.put("cardformname", getModel().getValue("cardformname"));
            getView().returnDataToParent(card);
            getView().close();
        }
    }
}
