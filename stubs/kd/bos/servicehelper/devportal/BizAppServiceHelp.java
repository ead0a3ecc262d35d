// Stand-in for the host platform: the forms of an app (bos_formmeta rows whose app is the app's number).
package kd.bos.servicehelper.devportal;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class BizAppServiceHelp {

    public static List<String> getFormsIdByAppId(String appId) {
        String number = DataStore.get().load("bos_devportal_bizapp", appId).getString("number");
        return DataStore.get().query("bos_formmeta", new QFilter("app", "=", number)).stream()
                .map(form -> form.getString("id")).collect(Collectors.toList());
    }
}
