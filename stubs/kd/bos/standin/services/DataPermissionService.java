// Stand-in for the host platform: the data permission service: a user's data rule on an entity (hrcs_datarule), as a filter, or null.
package kd.bos.standin.services;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class DataPermissionService {

    public QFilter getDataRule(Long userId, String appId, String entityNumber, String permItemId, Object orgIds) {
        List<DynamicObject> rules = DataStore.get().query("hrcs_datarule", new QFilter("user", "=", userId),
                new QFilter("entitynum", "=", entityNumber), new QFilter("permitem", "=", permItemId));
        QFilter filter = null;
        for (DynamicObject rule : rules) {
            QFilter ruleFilter = new QFilter(rule.getString("field"), rule.getString("compare"), rule.get("value"));
            filter = filter == null ? ruleFilter : filter.and(ruleFilter);
        }
        return filter;
    }
}
