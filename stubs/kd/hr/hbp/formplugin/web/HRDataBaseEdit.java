// Stand-in for the host platform: the HR layer's base of base-data edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.control.Toolbar;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {

    public void addItemClickListeners(String... toolbarKeys) {
        for (String key : toolbarKeys) {
            Toolbar toolbar = getControl(key);
            toolbar.addItemClickListener(this);
        }
    }
}
