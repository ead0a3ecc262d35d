// Stand-in for the host platform: a line series of a chart.
package kd.bos.form.chart;

import java.util.Arrays;

public class LineSeries {

    private final PointLineChart chart;
    private final String name;

    LineSeries(PointLineChart chart, String name) {
        this.chart = chart;
        this.name = name;
    }

    public void setData(Number... data) {
        chart.record("series " + name + " data = " + Arrays.toString(data));
    }
}
