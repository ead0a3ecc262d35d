// Stand-in for the host platform: after a label's tips form showed.
package kd.bos.form.control.events;

import java.util.EventObject;

public class AfterShowTipsEvent extends EventObject {

    public AfterShowTipsEvent(Object source) {
        super(source);
    }
}
