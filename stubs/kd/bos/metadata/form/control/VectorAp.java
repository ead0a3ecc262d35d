// Stand-in for the host platform: metadata of a vector icon.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {

    public void setHidden(boolean hidden) {
        setProperty("hidden", hidden);
    }
}
