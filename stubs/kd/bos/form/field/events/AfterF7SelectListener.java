// Stand-in for the host platform: listens after rows were picked in a base-data selector.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent evt);
}
