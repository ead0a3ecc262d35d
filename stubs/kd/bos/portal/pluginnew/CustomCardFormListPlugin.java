// Stand-in for the host platform: the portal's card-form picker list; its OK returns the picked form.
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;

public class CustomCardFormListPlugin extends AbstractFormPlugin {

    @Override
    public void initialize() {
    }

    @Override
    public void registerListener(EventObject e) {
        getControl("btnok").addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        BillList list = getControl("billlistap");
        if ("btnok".equals(((Control) evt.getSource()).getKey()) && !list.getSelectedRows().isEmpty()) {
            DynamicObject form = list.getSelectedRows().get(0);
            Map<String, Object> returnMap = new HashMap<>();
            returnMap.put("formNum", form.getString("number"));
            returnMap.put("formName", form.getString("name"));
            getView().returnDataToParent(returnMap);
            getView().close();
        }
    }
}
