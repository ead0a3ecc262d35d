// Stand-in for the host platform: loads one row of an entity from the data store by primary key.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName, String fields) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return pk == null ? null : DataStore.get().load(entityName, pk);
    }
}
