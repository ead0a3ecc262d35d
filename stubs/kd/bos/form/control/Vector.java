// Stand-in for the host platform: an icon, clickable, with tips.
package kd.bos.form.control;

import kd.bos.entity.Tips;

public class Vector extends Control {

    public void addTips(Tips tips) {
        fact("tips " + getKey() + " = " + tips);
    }
}
