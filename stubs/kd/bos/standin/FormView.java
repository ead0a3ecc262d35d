// Stand-in for the host platform: a form view; it opens forms in the order the plug-ins rely on and records what they do.
package kd.bos.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.metadata.form.control.Hint;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {

    /** What the plug-ins did, one fact a line, since the last drain. */
    private static final List<String> FACTS = new ArrayList<>();
    /** Every view opened, oldest first. */
    private static final List<FormView> VIEWS = new ArrayList<>();

    private final Meta.FormMeta meta;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final String name;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final AbstractFormDataModel model;
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> metadata = new LinkedHashMap<>();
    private final List<String> clientCallBacks = new ArrayList<>();
    private OperationStatus status;
    private Object returnData;
    private boolean closed;
    private BasedataEdit pendingF7;
    private List<DynamicObject> offered = new ArrayList<>();

    private FormView(Meta.FormMeta meta, FormShowParameter parameter, FormView parent) {
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
        this.name = meta.id + "#" + (VIEWS.stream().filter(view -> view.meta.id.equals(meta.id)).count() + 1);
        this.status = parameter.getStatus();
        this.model = new AbstractFormDataModel(this, meta);
        VIEWS.add(this);
    }

    /** Opens a form: plug-ins, preOpenForm, view and model, initialize, listeners, data, binding. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        boolean list = parameter instanceof ListShowParameter && Meta.form(parameter.getFormId()) == null;
        String formId = list ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        Meta.FormMeta meta = list ? new Meta.FormMeta(formId, new com.alibaba.fastjson.JSONObject()) : Meta.form(formId);
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for form " + formId);
        }
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (String className : meta.plugins) {
            try {
                plugins.add((AbstractFormPlugin) Class.forName(className).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        plugins.forEach(plugin -> plugin.preOpenForm(new PreOpenFormEventArgs(parameter)));
        FormView view = new FormView(meta, parameter, parent);
        view.plugins.addAll(plugins);
        plugins.forEach(plugin -> plugin.setView(view));
        view.fact("opened " + parameter.getOpenStyle().getShowType()
                + (parameter.getOpenStyle().getTargetKey() == null ? "" : " in " + parameter.getOpenStyle().getTargetKey())
                + " status " + view.status + (parent == null ? "" : " from " + parent.name)
                + " params " + parameter.getCustomParams().entrySet().stream().map(e -> e.getKey() + "=" + shorten(show(e.getValue())))
                .collect(Collectors.joining(", ", "{", "}")));
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(plugin -> plugin.registerListener(new EventObject(view)));
        if (parameter.getStatus() == OperationStatus.EDIT && parameter.getPkId() != null) {
            view.model.loadData(DataStore.get().load(meta.entity(), parameter.getPkId()));
            view.fact("loaded " + meta.entity() + " " + parameter.getPkId() + " = " + show(view.model.getDataEntity().getValues()));
        } else {
            view.model.createNewData();
            plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(view)));
        }
        plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(view)));
        plugins.forEach(plugin -> plugin.afterBindData(new EventObject(view)));
        if (list) {
            view.offer(DataStore.get().query(formId, ((ListShowParameter) parameter).getListFilterParameter().getQFilters().toArray(new QFilter[0])));
        }
        String billList = meta.json.containsKey("controls") ? meta.json.getJSONObject("controls").keySet().stream()
                .filter(key -> meta.control(key).startsWith("BillList")).findFirst().orElse(null) : null;
        if (billList != null) {
            view.offer(((BillList) view.getControl(billList)).getRows());
        }
        return view;
    }

    public static List<FormView> views() {
        return VIEWS;
    }

    /** The newest open view of a form. */
    public static FormView find(String formId) {
        for (int i = VIEWS.size() - 1; i >= 0; i--) {
            if (VIEWS.get(i).meta.id.equals(formId) && !VIEWS.get(i).closed) {
                return VIEWS.get(i);
            }
        }
        throw new IllegalArgumentException("no open form " + formId);
    }

    /** The facts recorded since the last drain. */
    public static List<String> drain() {
        List<String> facts = new ArrayList<>(FACTS);
        FACTS.clear();
        return facts;
    }

    public static void reset() {
        FACTS.clear();
        VIEWS.clear();
    }

    public void fact(String text) {
        FACTS.add(name + " " + text);
    }

    public String getName() {
        return name;
    }

    public String getFormId() {
        return meta.id;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    public Boolean isEnable(String key) {
        return enable.get(key);
    }

    public Map<String, Object> getMetadata(String key) {
        return metadata.get(key);
    }

    public List<String> getClientCallBacks() {
        return clientCallBacks;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public List<DynamicObject> getOffered() {
        return offered;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    cache.remove(key);
                } else {
                    cache.put(key, value);
                }
                fact("cache " + key + " = " + value);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control != null) {
            return (T) control;
        }
        String spec = meta.control(key);
        Meta.FieldMeta field = meta.field(key);
        if (spec == null && field != null) {
            spec = "mulbasedata".equals(field.type) ? "MulBasedataEdit" : "basedata".equals(field.type) ? "BasedataEdit"
                    : "entry".equals(field.type) ? "EntryGrid" : null;
        }
        if (spec == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            plugins.forEach(plugin -> plugin.onGetControl(args));
            control = args.getControl();
        } else {
            control = create(spec.split("[>:]")[0]);
            if (control instanceof Label && spec.contains(">")) {
                ((Label) control).setTipsForm(spec.substring(spec.indexOf('>') + 1));
            }
            if (control instanceof BillList) {
                ((BillList) control).setEntity(spec.substring(spec.indexOf(':') + 1));
            }
            if (control instanceof BasedataEdit) {
                ((BasedataEdit) control).setEntity(field.entity);
            }
        }
        if (control != null) {
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private static Control create(String type) {
        switch (type) {
            case "Label": return new Label();
            case "Button": return new Button();
            case "Vector": return new Vector();
            case "CustomControl": return new CustomControl();
            case "FlexPanel": return new Container();
            case "EntryGrid": return new EntryGrid();
            case "CardEntry": return new CardEntry();
            case "BasedataEdit": return new BasedataEdit();
            case "MulBasedataEdit": return new MulBasedataEdit();
            case "Hint": return new Hint();
            case "PointLineChart": return new PointLineChart();
            case "BillList": return new BillList();
            case "Toolbar": return new Toolbar();
            default: throw new IllegalArgumentException("unknown control type " + type);
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public AbstractFormDataModel getDataModel() {
        return model;
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        Arrays.stream(keys).forEach(key -> visible.put(key, isVisible));
        fact("visible " + String.join(",", keys) + " = " + isVisible);
    }

    @Override
    public void setEnable(Boolean isEnable, String... keys) {
        Arrays.stream(keys).forEach(key -> enable.put(key, isEnable));
        fact("enable " + String.join(",", keys) + " = " + isEnable);
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        fact("status = " + status);
    }

    @Override
    public void updateView(String key) {
        fact("updateView " + key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> controlMetadata) {
        metadata.put(key, controlMetadata);
        fact("metadata " + key + " = " + tree(controlMetadata));
    }

    @Override
    public void showForm(FormShowParameter showParameter) {
        open(showParameter, this);
    }

    @Override
    public void addClientCallBack(String callBackName, int milliseconds) {
        clientCallBacks.add(callBackName);
        fact("client call-back queued " + callBackName);
    }

    @Override
    public void showLoading(LocaleString text, int milliseconds) {
        fact("loading " + text.getLocaleValue());
    }

    @Override
    public void showErrorNotification(String text) {
        fact("error notification " + text);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        fact("returned to parent " + show(data));
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        fact("closed");
        plugins.forEach(AbstractFormPlugin::destory);
        VIEWS.stream().filter(view -> view.parent == this).collect(Collectors.toList()).forEach(FormView::close);
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        fact("form action sent to " + ((FormView) view).name);
    }

    @Override
    public String getEntityId() {
        return meta.id;
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(plugin -> plugin.propertyChanged(args));
    }

    private void offer(List<DynamicObject> rows) {
        offered = rows;
        for (int i = 0; i < rows.size(); i++) {
            fact("offers row " + i + ": " + show(rows.get(i)));
        }
        if (rows.isEmpty()) {
            fact("offers no rows");
        }
    }

    // ---- the user's actions ----

    public void click(String key) {
        Control control = getControl(key);
        control.getClickListeners().forEach(listener -> listener.click(new EventObject(control)));
    }

    public void itemClick(String toolbarKey, String itemKey, Map<String, Object> params) {
        Toolbar toolbar = getControl(toolbarKey);
        toolbar.getItemClickListeners().forEach(listener -> listener.itemClick(new ItemClickEvent(toolbar, itemKey, params)));
    }

    /** Types the text into a field: ids for base data, comma-separated ids for multi-select. */
    public void set(String key, String text) {
        Meta.FieldMeta field = meta.field(key);
        Object value = text;
        if ("null".equals(text)) {
            value = null;
        } else if ("mulbasedata".equals(field.type)) {
            value = text.isEmpty() ? new Object[0] : Arrays.stream(text.split(",")).map(Long::valueOf).toArray();
        } else if ("basedata".equals(field.type)) {
            value = Long.valueOf(text);
        } else if ("boolean".equals(field.type)) {
            value = Boolean.valueOf(text);
        }
        model.setValue(key, value);
    }

    /** Hovers a label: its listeners may give the tips form's parameter, then the tips form shows. */
    public void tips(String key) {
        Label label = getControl(key);
        BeforeShowTipsEvent before = new BeforeShowTipsEvent(label);
        label.getTipsListeners().forEach(listener -> listener.beforeShowTips(before));
        FormShowParameter tipsParameter = before.getFormshowParameter() == null ? new FormShowParameter() : before.getFormshowParameter();
        if (tipsParameter.getFormId() == null) {
            tipsParameter.setFormId(label.getTipsForm());
        }
        if (tipsParameter.getFormId() != null) {
            showForm(tipsParameter);
        }
        label.getTipsListeners().forEach(listener -> listener.afterShowTips(new AfterShowTipsEvent(label)));
    }

    public void rowClick(String entryKey, int row) {
        EntryGrid grid = getControl(entryKey);
        grid.getRowClickListeners().forEach(listener -> listener.entryRowClick(new RowClickEvent(grid, row)));
    }

    /** Opens the selector of a base-data field: its listeners narrow the rows offered. */
    public void openF7(BasedataEdit edit) {
        ListShowParameter selector = new ListShowParameter();
        selector.setBillFormId(edit.getEntity());
        selector.setFormId("bos_listf7");
        selector.setMultiSelect(edit instanceof MulBasedataEdit);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, edit.getKey(), selector);
        edit.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(event));
        fact("selector " + edit.getKey() + " of " + edit.getEntity() + " params " + show(selector.getCustomParams())
                + " filters " + event.getCustomQFilters());
        pendingF7 = edit;
        offer(DataStore.get().query(edit.getEntity(), event.getCustomQFilters().toArray(new QFilter[0])));
    }

    /** Takes offered rows: into the open selector's field, as the list's result, or in the list control. */
    public void pick(int... rows) {
        List<DynamicObject> picked = Arrays.stream(rows).mapToObj(offered::get).collect(Collectors.toList());
        Object[] ids = picked.stream().map(row -> row.get("id")).toArray();
        if (pendingF7 != null) {
            BasedataEdit edit = pendingF7;
            pendingF7 = null;
            model.setValue(edit.getKey(), edit instanceof MulBasedataEdit ? ids : ids[0]);
            edit.getAfterF7SelectListeners().forEach(listener -> listener.afterF7Select(new AfterF7SelectEvent(edit)));
        } else if (meta.plugins.isEmpty()) {
            ListSelectedRowCollection selected = new ListSelectedRowCollection();
            selected.addAll(Arrays.asList(ids));
            returnDataToParent(selected);
            close();
        } else {
            controls.values().stream().filter(control -> control instanceof BillList).findFirst()
                    .ifPresent(list -> ((BillList) list).setSelectedRows(picked));
            fact("selected " + show(picked));
            click("btnok");
        }
    }

    /** Runs an operation; save and submit store the form's data. */
    public void operate(String operateKey) {
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            DynamicObject row = new DynamicObject(meta.entity());
            model.getDataEntity().getValues().forEach(row::set);
            DataStore.get().save(row);
            model.getDataEntity().set("id", row.get("id"));
            fact("op " + operateKey + " saved " + meta.entity() + " id " + row.get("id"));
        }
        plugins.forEach(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey, new OperationResult(true))));
    }

    public void clientCallBack(String callBackName) {
        clientCallBacks.remove(callBackName);
        plugins.forEach(plugin -> plugin.clientCallBack(new ClientCallBackEvent(this, callBackName)));
    }

    public void customEvent(String key, String eventName, String eventArgs) {
        plugins.forEach(plugin -> plugin.customEvent(new CustomEventArgs(this, key, eventName, eventArgs)));
    }

    /** The user closes the form: before-close handling, then it closes. */
    public void userClose() {
        plugins.forEach(plugin -> plugin.beforeClosed(new BeforeClosedEvent(this)));
        fact("data changed = " + model.isDataChanged() + " " + model.getDataEntity().getDataEntityState().getChangedProperties());
        close();
    }

    /** Control metadata as a tree of keys, with the texts, colours and hidden flags it sets. */
    @SuppressWarnings("unchecked")
    private static String tree(Map<String, Object> control) {
        List<String> parts = new ArrayList<>();
        if (control.containsKey("key")) {
            parts.add(String.valueOf(control.get("key")));
        }
        for (String prop : new String[]{"name", "backColor", "hidden", "followTheme"}) {
            if (control.containsKey(prop)) {
                parts.add(prop + "=" + control.get(prop));
            }
        }
        List<Map<String, Object>> items = (List<Map<String, Object>>) control.get("items");
        if (items != null && !items.isEmpty()) {
            parts.add(items.stream().map(FormView::tree).collect(Collectors.joining(" | ", "[", "]")));
        }
        return String.join(" ", parts);
    }

    private static String shorten(String text) {
        return text.length() > 80 ? text.substring(0, 77) + "..." : text;
    }

    /** A value as the facts show it. */
    public static String show(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            if (row.containsProperty("fbasedataid")) {
                return show(row.get("fbasedataid"));
            }
            return row.containsProperty("name") ? row.get("name") + " [" + row.get("id") + "]" : String.valueOf(row.get("id"));
        }
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(FormView::show).collect(Collectors.joining(", ", "[", "]"));
        }
        if (value instanceof Object[]) {
            return show(Arrays.asList((Object[]) value));
        }
        if (value instanceof Map && !(value instanceof LocaleString)) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> e.getKey() + "=" + show(e.getValue()))
                    .collect(Collectors.joining(", ", "{", "}"));
        }
        return String.valueOf(value);
    }
}
