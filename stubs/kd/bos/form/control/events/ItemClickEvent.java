// Stand-in for the host platform: a click on a toolbar item, with the parameters the client sent.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class ItemClickEvent extends EventObject {

    private final String itemKey;
    private final Map<String, Object> paramsMap;

    public ItemClickEvent(Object source, String itemKey, Map<String, Object> paramsMap) {
        super(source);
        this.itemKey = itemKey;
        this.paramsMap = paramsMap == null ? new HashMap<>() : paramsMap;
    }

    public String getItemKey() {
        return itemKey;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }
}
