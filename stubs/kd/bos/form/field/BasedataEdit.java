// Stand-in for the host platform: a base-data field; its selector opens through click().
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.standin.FormView;

public class BasedataEdit extends Control {

    private String entity;
    private boolean mustInput;
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public List<AfterF7SelectListener> getAfterF7SelectListeners() {
        return afterF7SelectListeners;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        fact("must-input " + getKey() + " = " + mustInput);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    /** Opens the field's selector. */
    public void click() {
        ((FormView) getView()).openF7(this);
    }
}
