// Stand-in for the host platform: the label service: the labels of a scene and business object (hrcs_label), grouped by group name.
package kd.bos.standin.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class LabelService {

    private static final String[] KEYS = {"groupName", "type", "labelValueName", "labelBizValue", "bizIndex"};

    public Map<String, Object> getLabelBySceneIdAndBizObjId(Map<String, Object> param) {
        List<DynamicObject> rows = DataStore.get().query("hrcs_label", new QFilter("scene", "=", param.get("sceneId")),
                param.get("id") == null ? null : new QFilter("bizobj", "=", param.get("id")));
        Map<String, ArrayList<HashMap<String, Object>>> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            HashMap<String, Object> label = new HashMap<>();
            for (String key : KEYS) {
                if (row.get(key) != null) {
                    label.put(key, row.get(key));
                }
            }
            groups.computeIfAbsent(row.getString("groupName"), key -> new ArrayList<>()).add(label);
        }
        List<Map<String, Object>> resultList = new ArrayList<>();
        groups.forEach((groupName, labels) -> {
            Map<String, Object> group = new HashMap<>();
            group.put("groupName", groupName);
            group.put("labels", labels);
            resultList.add(group);
        });
        Map<String, Object> result = new HashMap<>();
        result.put("responseCode", "200");
        result.put("resultList", resultList);
        return result;
    }
}
