// Stand-in for the host platform: the properties of a data row changed since it was loaded.
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityState {

    private final Set<String> changed = new LinkedHashSet<>();

    public void setBizChanged(String property, boolean isChanged) {
        if (isChanged) {
            changed.add(property);
        } else {
            changed.remove(property);
        }
    }

    public Set<String> getChangedProperties() {
        return changed;
    }
}
