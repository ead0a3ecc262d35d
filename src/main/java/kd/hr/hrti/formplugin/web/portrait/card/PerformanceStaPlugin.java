/*
 * Drives a performance-statistics card that switches between a line-chart panel and a list panel.
 * beforeBindData starts on the chart view, reads the employee id from the parent view's custom
 * parameters and asks the business service for statistics. If any of these steps yields nothing it
 * hides the data panel; otherwise it draws the chart and hides the empty panel. click swaps the
 * panels and restyles both toggle buttons, and preOpenForm opens the form in view status.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.BizApplicationService;

/**
 * Description: 绩效统计 插件
 */
public class PerformanceStaPlugin extends HRDynamicFormBasePlugin implements ClickListener {

    private static final BizApplicationService BIZ_SERVICE = ServiceFactory.getService(BizApplicationService.class);

    /**
     * Both toggle keys; click walks this list so the clicked button and the other one are restyled
     * together.
     */
    private static final List<String> BTN_KEYS = Lists.newArrayList("viewbtn", "listbtn");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button viewBtn = this.getControl("viewbtn");
        viewBtn.addClickListener(this);

        Button listBtn = this.getControl("listbtn");
        listBtn.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The chart panel is the default each time data is bound, whatever the last click chose.
        this.getView().setVisible(true, "chartflex");
        this.getView().setVisible(false, "listflex");

        FormShowParameter parentShowParameter = this.getView().getParentView().getFormShowParameter();

        Map<String, Object> customParams = parentShowParameter.getCustomParams();

        // Early exits hide only dataflex; emptyflex keeps whatever visibility the form defines.
        if(CollectionUtils.isEmpty(customParams)){
            this.getView().setVisible(false, "dataflex");
            return;
        }

        if(Objects.isNull(customParams.get("employee"))){
            this.getView().setVisible(false, "dataflex");
            return;
        }

        Long empId = Long.valueOf(String.valueOf(customParams.get("employee")));

        Map<String, Object> queryData = BIZ_SERVICE.queryPerformanceSta(empId);

        if(CollectionUtils.isEmpty(queryData)){
            this.getView().setVisible(false, "dataflex");
            return;
        }

        // The queried statistics are not written to the model here; the line chart is drawn and the
        // panels switch to the data view.
        this.getModel().updateCache();
        this.initLineChart();

        this.getView().setVisible(false, "emptyflex");


    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        String clickKey = source.getKey();

        boolean isClickViewBtn = "viewbtn".equals(clickKey);
        boolean isClickListBtn = "listbtn".equals(clickKey);

        // Only one of the two flags can be true here, so one panel is shown and the other hidden.
        if (isClickViewBtn || isClickListBtn) {
            this.getView().setVisible(isClickViewBtn, "chartflex");
            this.getView().setVisible(isClickListBtn, "listflex");

            BTN_KEYS.forEach((key) -> {
                Map<String, Object> customStyles = Maps.newHashMap();
                // followTheme is true only for the clicked key, so the active button takes the
                // theme style and the other loses it.
                customStyles.put("followTheme", key.equals(clickKey));
                this.getView().updateControlMetadata(key, customStyles);
            });
        }
    }

    /**
     * 折线图
     */
    public void initLineChart() {

        // Builds the whole chart configuration on the server side: grid, both axes, two series and
        // the legend, then pushes it to the view at the end.
        PointLineChart lineChart = this.getControl("pointlinechartap");
        Map<String, Object> gridValueMap = Maps.newHashMap();
        gridValueMap.put("top", "30");
        lineChart.addProperty("grid", gridValueMap);

        // The y axis is a value axis running from 0 to 100 in steps of 25, which gives the five
        // ticks listed in its categories below.
        Axis yAxis =lineChart.createYAxis(ResManager.loadKDString("成绩（分）","PerformanceStaPlugin_0", "hrmp-hrti-formplugin"),AxisType.value);
        yAxis.setInterval(25);
        yAxis.setMin(0);
        yAxis.setMax(100);
        yAxis.setPropValue("namelocation","center");

        Map<String, Object> trueMap = new HashMap<>();
        trueMap.put("show", true);

        Axis xAxis =lineChart.createXAxis(ResManager.loadKDString("年份","PerformanceStaPlugin_3", "hrmp-hrti-formplugin"),AxisType.category);
        xAxis.setCategorys(new String[]{"2020","2021","2022"});
        yAxis.setCategorys(new String[]{"0","25","50","75","100"});
        // trueMap switches on the x-axis line and its tick marks.
        xAxis.setPropValue("axisLine", trueMap);
        xAxis.setPropValue("axisTick",trueMap);

        LineSeries jinXiaoDie =lineChart.createLineSeries(ResManager.loadKDString("金小蝶","PerformanceStaPlugin_1", "hrmp-hrti-formplugin"));

        // Each series takes one value per x-axis category in the same order, so the three values
        // line up with the three year labels.
        jinXiaoDie.setData(50,68,78);

        LineSeries buMenPingJunFen =lineChart.createLineSeries(ResManager.loadKDString("部门平均分","PerformanceStaPlugin_2", "hrmp-hrti-formplugin"));

        buMenPingJunFen.setData(25,55,38);

        lineChart.setLegendAlign(XAlign.right,YAlign.top);

        lineChart.setShowLegend(true);
        lineChart.setShowTooltip(true);


        // Sends the chart changes made above to the view.
        this.getView().updateView("pointlinechartap");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // View status keeps the card read-only.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }


}
