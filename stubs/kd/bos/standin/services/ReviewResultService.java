// Stand-in for the host platform: the review service of the talent app: an employee's talent review results (tdcs_reviewresult).
package kd.bos.standin.services;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class ReviewResultService {

    public DynamicObject[] listReviewResultByEmployee(Long employeeId) {
        return DataStore.get().query("tdcs_reviewresult", new QFilter("employee", "=", employeeId)).toArray(new DynamicObject[0]);
    }
}
