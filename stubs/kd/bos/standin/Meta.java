// Stand-in for the host platform: the form metadata, read from hrti/forms.json.
package kd.bos.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class Meta {

    private static Map<String, FormMeta> forms;

    public static synchronized Map<String, FormMeta> forms() {
        if (forms == null) {
            forms = new LinkedHashMap<>();
            JSONObject json = JSON.parseObject(DataStore.resource("hrti/forms.json"), Feature.OrderedField);
            json.forEach((id, form) -> forms.put(id, new FormMeta(id, (JSONObject) form)));
        }
        return forms;
    }

    public static FormMeta form(String id) {
        return forms().get(id);
    }

    /** One form: its plug-ins, its controls (key to type) and its model's fields. */
    public static class FormMeta {
        public final String id;
        public final JSONObject json;
        public final List<String> plugins = new ArrayList<>();
        public final Map<String, FieldMeta> fields = new LinkedHashMap<>();

        public FormMeta(String id, JSONObject json) {
            this.id = id;
            this.json = json;
            JSONArray pluginArray = json.getJSONArray("plugins");
            if (pluginArray != null) {
                pluginArray.forEach(plugin -> plugins.add((String) plugin));
            }
            JSONObject fieldJson = json.getJSONObject("fields");
            if (fieldJson != null) {
                fieldJson.forEach((key, spec) -> fields.put(key, new FieldMeta(key, spec)));
            }
        }

        /** The store entity of the form's data: "entity", or the form id. */
        public String entity() {
            return json.getString("entity") == null ? id : json.getString("entity");
        }

        /** "Type", "Type>tips form" or "Type:entity" of a control, or null. */
        public String control(String key) {
            JSONObject controls = json.getJSONObject("controls");
            return controls == null ? null : controls.getString(key);
        }

        /** A header field, or a field of one of the entries. */
        public FieldMeta field(String key) {
            FieldMeta field = fields.get(key);
            if (field != null) {
                return field;
            }
            return fields.values().stream().filter(f -> f.entryFields.containsKey(key))
                    .map(f -> f.entryFields.get(key)).findFirst().orElse(null);
        }

        /** The entry holding a field. */
        public String entryOf(String key) {
            return fields.values().stream().filter(f -> f.entryFields.containsKey(key))
                    .map(f -> f.key).findFirst().orElse(null);
        }

        public DynamicObject toFormMetaRow() {
            DynamicObject row = new DynamicObject("bos_formmeta");
            row.set("id", id);
            row.set("number", id);
            row.set("name", json.getString("name"));
            row.set("inheritpath", json.getString("inheritpath"));
            row.set("type", json.getString("type") == null ? "0" : json.getString("type"));
            row.set("app", json.getString("app") == null ? "hrti" : json.getString("app"));
            return row;
        }
    }

    /**
     * A field: "type", "type:entity" for base data, an optional "=default"; an object is an entry
     * with its own fields.
     */
    public static class FieldMeta {
        public final String key;
        public final String type;
        public final String entity;
        public final String defaultValue;
        public final Map<String, FieldMeta> entryFields = new LinkedHashMap<>();

        public FieldMeta(String key, Object spec) {
            this.key = key;
            if (spec instanceof JSONObject) {
                type = "entry";
                entity = null;
                defaultValue = null;
                ((JSONObject) spec).forEach((field, fieldSpec) -> entryFields.put(field, new FieldMeta(field, fieldSpec)));
                return;
            }
            String text = (String) spec;
            int eq = text.indexOf('=');
            defaultValue = eq < 0 ? null : text.substring(eq + 1);
            text = eq < 0 ? text : text.substring(0, eq);
            int colon = text.indexOf(':');
            type = colon < 0 ? text : text.substring(0, colon);
            entity = colon < 0 ? null : text.substring(colon + 1);
        }
    }
}
