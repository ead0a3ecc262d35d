// Stand-in for the host platform: reads and creates the rows of one entity in the data store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    /** The rows passing the filters, whole, with their references as objects. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        // This stub ignores the selected fields and returns whole rows, unlike the host, which
        // loads only the selected fields.
        return DataStore.get().query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * The selected paths of the rows passing the filters, one result a row, or one a row of the
     * entry that a path goes through ("entryentity.name"); a selected reference gives its id.
     */
    public DynamicObject[] queryFlat(String fields, QFilter[] filters) {
        List<String> paths = Arrays.asList(fields.split(","));
        List<DynamicObject> results = new ArrayList<>();
        for (DynamicObject row : DataStore.get().query(entityName, filters)) {
            String entry = paths.stream().filter(path -> path.contains(".")).map(path -> path.substring(0, path.indexOf('.')))
                    .filter(key -> row.get(key) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : row.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                DynamicObject result = new DynamicObject(entityName);
                for (String path : paths) {
                    Object value = entry != null && path.startsWith(entry + ".")
                            ? entryRow.get(path.substring(entry.length() + 1)) : row.get(path.trim());
                    result.set(path.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
                }
                results.add(result);
            }
        }
        return results.toArray(new DynamicObject[0]);
    }
}
