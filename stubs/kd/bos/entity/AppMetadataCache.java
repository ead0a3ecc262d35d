// Stand-in for the host platform: the apps, read from the store's bos_devportal_bizapp rows by number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.Named;

public class AppMetadataCache {

    public static Named getAppInfo(String number) {
        DynamicObject app = DataStore.get().query("bos_devportal_bizapp", new QFilter("number", "=", number)).get(0);
        return new Named(app.getString("id"), app.getString("number"));
    }
}
