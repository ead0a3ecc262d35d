// Stand-in for the host platform: how a form shows.
package kd.bos.form;

public enum ShowType {
    InContainer, Modal
}
