// Stand-in for the host platform: the type of a chart axis.
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
