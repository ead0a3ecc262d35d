// Stand-in for the host platform: the in-memory data store, entity name to rows, filled from JSON files.
package kd.bos.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static DataStore store;

    private final Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();

    /** The store, holding the preset rows and the form metadata rows until reset. */
    public static synchronized DataStore get() {
        if (store == null) {
            store = new DataStore();
            store.loadText(resource("hrti/preset.json"));
            Meta.forms().values().forEach(form -> store.save(form.toFormMetaRow()));
        }
        return store;
    }

    /** Drops every row; the next get() starts again from the preset rows. */
    public static synchronized void reset() {
        store = null;
    }

    public void loadFile(String path) throws IOException {
        loadText(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public void loadText(String json) {
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        data.forEach((entity, rows) -> ((JSONArray) rows).forEach(row -> save(toObject(entity, (JSONObject) row))));
    }

    public List<DynamicObject> query(String entity, QFilter... filters) {
        return tables.getOrDefault(entity, new ArrayList<>()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row)))
                .collect(Collectors.toList());
    }

    public DynamicObject load(String entity, Object pk) {
        List<DynamicObject> rows = query(entity, new QFilter("id", "=", pk));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, or replaces the row of the same id; a row without id gets the next free one. */
    public DynamicObject save(DynamicObject row) {
        List<DynamicObject> rows = tables.computeIfAbsent(row.getEntityName(), key -> new ArrayList<>());
        if (row.get("id") == null || "0".equals(row.getString("id"))) {
            long max = rows.stream().filter(item -> item.get("id") instanceof Number)
                    .mapToLong(item -> item.getLong("id")).max().orElse(100000L);
            row.set("id", max + 1);
        }
        rows.removeIf(item -> item.getString("id").equals(row.getString("id")));
        rows.add(row);
        return row;
    }

    private static DynamicObject toObject(String entity, JSONObject json) {
        DynamicObject row = new DynamicObject(entity);
        json.forEach((key, value) -> row.set(key, toValue(key, value)));
        return row;
    }

    private static Object toValue(String key, Object value) {
        if (value instanceof JSONObject) {
            return toObject(key, (JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (!array.isEmpty() && !(array.get(0) instanceof JSONObject)) {
                return array.stream().map(item -> toValue(key, item)).collect(Collectors.toList());
            }
            DynamicObjectCollection rows = new DynamicObjectCollection();
            array.forEach(item -> rows.add(toObject(key, (JSONObject) item)));
            return rows;
        }
        if (value instanceof BigDecimal) {
            BigDecimal number = (BigDecimal) value;
            return number.scale() > 0 ? number : (Object) number.longValueExact();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) {
            String text = (String) value;
            String pattern = text.length() == 10 ? "yyyy-MM-dd" : text.length() == 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(text, e);
            }
        }
        return value;
    }

    public static String resource(String name) {
        try (InputStream in = DataStore.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + name);
            }
            java.io.ByteArrayOutputStream holder = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                holder.write(buffer, 0, n);
            }
            return new String(holder.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
