// Stand-in for the host platform: the value of a multi-select base-data field; each row holds fbasedataid.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
