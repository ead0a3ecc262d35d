// Stand-in for the host platform: metadata of a control to be built on the client.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControlAp {

    private String key;
    private final LinkedHashMap<String, Object> props = new LinkedHashMap<>();

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setProperty(String name, Object value) {
        props.put(name, value);
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        String type = getClass().getSimpleName();
        if (type.endsWith("Ap")) {
            type = type.substring(0, type.length() - 2);
        }
        control.put("type", type);
        control.putAll(props);
        return control;
    }
}
