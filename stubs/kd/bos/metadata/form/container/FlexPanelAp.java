// Stand-in for the host platform: metadata of a flex panel holding other controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();

    public FlexPanelAp() {
    }

    public void setDirection(String direction) {
        setProperty("direction", direction);
    }

    public void setJustifyContent(String justifyContent) {
        setProperty("justifyContent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        setProperty("alignItems", alignItems);
    }

    public void setOverflow(String overflow) {
        setProperty("overflow", overflow);
    }

    public void setWrap(boolean wrap) {
        setProperty("wrap", wrap);
    }

    public List<ControlAp> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>();
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }
}
