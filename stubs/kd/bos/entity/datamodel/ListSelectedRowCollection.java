// Stand-in for the host platform: the rows picked in a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<Object> {

    /**
     * Rows here are the keys themselves; the platform's rows each carry one.
     */
    public Object[] getPrimaryKeyValues() {
        return toArray();
    }
}
