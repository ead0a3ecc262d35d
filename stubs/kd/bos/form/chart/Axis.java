// Stand-in for the host platform: an axis of a chart.
package kd.bos.form.chart;

import java.util.Arrays;

public class Axis {

    private final PointLineChart chart;
    private final String label;

    Axis(PointLineChart chart, String label) {
        this.chart = chart;
        this.label = label;
    }

    public void setInterval(int interval) {
        setPropValue("interval", interval);
    }

    public void setMin(int min) {
        setPropValue("min", min);
    }

    public void setMax(int max) {
        setPropValue("max", max);
    }

    public void setPropValue(String name, Object value) {
        chart.record(label + " " + name + " = " + value);
    }

    public void setCategorys(String[] categorys) {
        setPropValue("categorys", Arrays.toString(categorys));
    }
}
