// Stand-in for the host platform: the kind of a portal scheme.
package kd.bos.portal.constant;

public enum SchemeType {
    GroupScheme
}
