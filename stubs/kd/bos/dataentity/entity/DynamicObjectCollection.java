// Stand-in for the host platform: a list of data rows (entry rows, multi-select values).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
