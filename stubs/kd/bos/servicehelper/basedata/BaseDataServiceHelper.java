// Stand-in for the host platform: the filter of the base data an organisation may use (rows whose useorg holds it).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, long orgId) {
        return new QFilter("useorg", "=", orgId);
    }
}
