// Stand-in for the host platform: a horizontal alignment of a chart legend.
package kd.bos.form.chart;

public enum XAlign {
    right
}
