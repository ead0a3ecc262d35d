// Stand-in for the host platform: a point-line chart control.
package kd.bos.form.chart;

import kd.bos.form.control.Control;

public class PointLineChart extends Control {

    public void addProperty(String name, Object value) {
        record("property " + name + " = " + value);
    }

    public Axis createYAxis(String name, AxisType type) {
        return createAxis("yAxis " + name, type);
    }

    public Axis createXAxis(String name, AxisType type) {
        return createAxis("xAxis " + name, type);
    }

    private Axis createAxis(String label, AxisType type) {
        record(label + " " + type);
        return new Axis(this, label);
    }

    public LineSeries createLineSeries(String name) {
        record("series " + name);
        return new LineSeries(this, name);
    }

    public void setLegendAlign(XAlign xAlign, YAlign yAlign) {
        record("legend " + xAlign + " " + yAlign);
    }

    public void setShowLegend(boolean showLegend) {
        record("showLegend " + showLegend);
    }

    public void setShowTooltip(boolean showTooltip) {
        record("showTooltip " + showTooltip);
    }

    /**
     * In this stub each chart call only adds a line of text to the view's record. The platform
     * control sends these settings to the client, which draws the chart.
     */
    void record(String text) {
        fact("chart " + getKey() + " " + text);
    }
}
