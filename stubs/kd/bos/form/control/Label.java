// Stand-in for the host platform: a label with its text and, where the metadata names one, its tips form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TipsListener;

public class Label extends Control {

    private String text;
    private String tipsForm;
    private final List<TipsListener> tipsListeners = new ArrayList<>();

    public void setText(String text) {
        this.text = text;
        fact("label " + getKey() + " = " + text);
    }

    public String getText() {
        return text;
    }

    public String getTipsForm() {
        return tipsForm;
    }

    public void setTipsForm(String tipsForm) {
        this.tipsForm = tipsForm;
    }

    public void addTipsListener(TipsListener listener) {
        tipsListeners.add(listener);
    }

    public List<TipsListener> getTipsListeners() {
        return tipsListeners;
    }
}
