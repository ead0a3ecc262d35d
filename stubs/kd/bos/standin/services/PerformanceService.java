// Stand-in for the host platform: the performance service of the talent app: an employee's performance results (tdcs_perfresult).
package kd.bos.standin.services;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class PerformanceService {

    /** The employee's results, of one range type ("40" yearly) or of all when it is null. */
    public DynamicObject[] listPerformanceByEmployee(Long employeeId, String rangeType) {
        return DataStore.get().query("tdcs_perfresult", new QFilter("employee", "=", employeeId),
                rangeType == null ? null : new QFilter("rangetype", "=", rangeType)).toArray(new DynamicObject[0]);
    }
}
