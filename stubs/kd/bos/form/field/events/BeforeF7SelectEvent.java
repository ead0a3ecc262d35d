// Stand-in for the host platform: a base-data selector is about to open; listeners narrow its rows.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Named;

public class BeforeF7SelectEvent extends EventObject {

    private final Named property;
    private final FormShowParameter formShowParameter;
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(Object source, String propertyName, FormShowParameter formShowParameter) {
        super(source);
        this.property = new Named(propertyName, propertyName);
        this.formShowParameter = formShowParameter;
    }

    public Named getProperty() {
        return property;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
