// Stand-in for the host platform: the data model of a form, typed by its metadata fields; a change outside beginInit/endInit fires propertyChanged.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.bos.standin.Meta;
import kd.bos.standin.Named;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class AbstractFormDataModel implements IDataModel {

    private final FormView view;
    private final Meta.FormMeta meta;
    private DynamicObject data;
    private int initDepth;

    public AbstractFormDataModel(FormView view, Meta.FormMeta meta) {
        this.view = view;
        this.meta = meta;
    }

    /** New data: every field at its default. */
    public void createNewData() {
        data = new DynamicObject(meta.entity());
        meta.fields.values().forEach(field -> data.set(field.key, convert(field, field.defaultValue)));
    }

    /** Edit: the stored row's values, converted by the fields. */
    public void loadData(DynamicObject stored) {
        createNewData();
        data.set("id", stored.get("id"));
        meta.fields.values().stream().filter(field -> stored.containsProperty(field.key)).forEach(field -> {
            if ("entry".equals(field.type)) {
                stored.getDynamicObjectCollection(field.key).forEach(row -> {
                    DynamicObject newRow = newEntryRow(field.key);
                    field.entryFields.values().forEach(f -> newRow.set(f.key, convert(f, row.get(f.key))));
                });
            } else {
                data.set(field.key, convert(field, stored.get(field.key)));
            }
        });
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth--;
    }

    public boolean isDataChanged() {
        return !data.getDataEntityState().getChangedProperties().isEmpty();
    }

    @Override
    public void setValue(String key, Object value) {
        Meta.FieldMeta field = meta.field(key);
        Object newValue = convert(field, value);
        Object oldValue = data.get(key);
        data.set(key, newValue);
        view.fact("model " + key + " = " + FormView.show(newValue));
        changed(key, oldValue, newValue);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = meta.entryOf(key);
        DynamicObject rowData = getEntryEntity(entryKey).get(row);
        Object newValue = convert(meta.field(key), value);
        Object oldValue = rowData.get(key);
        rowData.set(key, newValue);
        view.fact("model " + entryKey + "[" + row + "]." + key + " = " + FormView.show(newValue));
        changed(entryKey, oldValue, newValue);
    }

    private void changed(String key, Object oldValue, Object newValue) {
        if (Objects.equals(FormView.show(oldValue), FormView.show(newValue))) {
            return;
        }
        data.getDataEntityState().setBizChanged(key, true);
        if (initDepth == 0) {
            view.firePropertyChanged(new PropertyChangedArgs(this, key));
        }
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void updateCache() {
        // The model lives in memory while its form is open, so there is no cache to write back.
    }

    @Override
    public void setDataChanged(boolean changed) {
        if (changed) {
            data.getDataEntityState().setBizChanged(meta.entity(), true);
        } else {
            data.getDataEntityState().getChangedProperties().clear();
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            newEntryRow(entryKey);
            rows[i] = getEntryEntity(entryKey).size() - 1;
        }
        if (count > 0) {
            view.fact("model " + entryKey + " rows = " + getEntryEntity(entryKey).size());
            data.getDataEntityState().setBizChanged(entryKey, true);
        }
        return rows;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            DynamicObject row = newEntryRow(entryKey);
            for (int i = 0; i < values.length; i++) {
                String field = setter.getFields().get(i);
                row.set(field, convert(meta.field(field), values[i]));
            }
            view.fact("model " + entryKey + "[" + (getEntryEntity(entryKey).size() - 1) + "] = " + FormView.show(row.getValues()));
            data.getDataEntityState().setBizChanged(entryKey, true);
        }
    }

    private DynamicObject newEntryRow(String entryKey) {
        DynamicObject row = new DynamicObject(entryKey);
        meta.fields.get(entryKey).entryFields.values().forEach(field -> row.set(field.key, convert(field, field.defaultValue)));
        getEntryEntity(entryKey).add(row);
        return row;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        if (!getEntryEntity(entryKey).isEmpty()) {
            getEntryEntity(entryKey).clear();
            data.getDataEntityState().setBizChanged(entryKey, true);
        }
        view.fact("model " + entryKey + " rows = 0");
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * In this stub includeEntries is ignored, and the same row, with its entry rows, is returned
     * either way. On the platform, passing true is what asks for the entry rows to be included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public Named getDataEntityType() {
        return new Named(meta.entity(), meta.entity());
    }

    /** A value as its field holds it: base data loaded from the store by id, and so on. */
    private static Object convert(Meta.FieldMeta field, Object value) {
        String type = field == null ? "" : field.type;
        switch (type) {
            case "entry":
                return new DynamicObjectCollection();
            case "boolean":
                return value instanceof Boolean ? value : Boolean.valueOf("true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value)));
            case "mulbasedata":
                MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
                values(value).forEach(item -> {
                    DynamicObject ref = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                            ? (DynamicObject) ((DynamicObject) item).get("fbasedataid") : reference(field.entity, item);
                    DynamicObject row = new DynamicObject(field.key);
                    row.set("fbasedataid", ref);
                    row.set("fbasedataid_id", ref.get("id"));
                    rows.add(row);
                });
                return rows;
            case "basedata":
                return value == null || "".equals(value) ? null : reference(field.entity, value);
            case "decimal":
                return value == null || value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "date":
                return value == null || value instanceof Date ? value : parse(value.toString());
            case "text":
            case "combo":
                return value == null ? null : value.toString();
            default:
                return value;
        }
    }

    private static List<Object> values(Object value) {
        if (value == null) {
            return new java.util.ArrayList<>();
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return ((Collection<?>) value).stream().collect(Collectors.toList());
    }

    private static DynamicObject reference(String entity, Object value) {
        Object id = value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
        DynamicObject row = DataStore.get().load(entity, id);
        if (row == null) {
            row = value instanceof DynamicObject ? (DynamicObject) value : new DynamicObject(entity);
            row.set("id", id);
        }
        return row;
    }

    private static Date parse(String text) {
        try {
            return HRDateTimeUtils.parseDate(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
