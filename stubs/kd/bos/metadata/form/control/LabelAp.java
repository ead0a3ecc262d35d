// Stand-in for the host platform: metadata of a label.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    public void setFontWeight(String fontWeight) {
        setProperty("fontWeight", fontWeight);
    }
}
