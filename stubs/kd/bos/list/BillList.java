// Stand-in for the host platform: a list control over an entity, with its filters and the rows picked.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class BillList extends Control {

    private String entity;
    private final ListFilterParameter filterParameter = new ListFilterParameter(null, null);
    private List<DynamicObject> selectedRows = new ArrayList<>();

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public ListFilterParameter getFilterParameter() {
        return filterParameter;
    }

    /** The rows the list offers: the entity's rows that pass every filter. */
    public List<DynamicObject> getRows() {
        return DataStore.get().query(entity, filterParameter.getQFilters().toArray(new QFilter[0]));
    }

    public List<DynamicObject> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(List<DynamicObject> selectedRows) {
        this.selectedRows = selectedRows;
    }
}
