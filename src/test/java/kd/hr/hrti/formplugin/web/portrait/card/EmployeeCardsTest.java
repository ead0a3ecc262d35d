/*
 * Drives the employee portrait workbench through the RunnerTestBase helpers and checks what each
 * employee card shows. The cards covered are person info masking, the label cloud and full label
 * list, in-company experience, the career channel, appraisal and review results, the performance
 * chart, salary and attendance, qualifications and interviews. Most tests open hrti_workbench with
 * PORTRAIT and find each child card view by form id. They then fire clicks or row clicks through
 * act and check visibility, model values, or the maps pushed into custom controls. NOTHING opens
 * the same workbench for another person and employee, whose cards the tests expect to stay empty
 * unless a test first loads records into DataStore.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.bos.standin.Runner;
import kd.hr.hrti.formplugin.RunnerTestBase;

public class EmployeeCardsTest extends RunnerTestBase {

    /**
     * Same parameters as PORTRAIT with person 1001 and employee 2001 swapped for 1002 and 2002.
     * Tests opening it expect empty cards, or only the records they load themselves.
     */
    private static final String NOTHING = PORTRAIT.replace("1001", "1002").replace("2001", "2002");
    /**
     * Multi-line cells in the qualification list are compared against text joined with the
     * platform line separator.
     */
    private static final String NL = System.lineSeparator();

    /**
     * Returns whatever the custom control under key in the named view holds as data, cast
     * unchecked to the caller's type. A wrong type surfaces only as a ClassCastException where the
     * result is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T data(String formId, String key) {
        return (T) ((CustomControl) view(formId).getControl(key)).getData();
    }

    /**
     * Reads one field of a custom control whose data is a map, such as the data list of the label
     * cloud or the years of the performance control.
     */
    @SuppressWarnings("unchecked")
    private static <T> T sent(String formId, String key, String field) {
        return (T) ((Map<String, Object>) data(formId, key)).get(field);
    }

    /**
     * The list views checked here keep their rows in the entry named entryentity.
     */
    private static List<DynamicObject> rows(String formId) {
        return view(formId).getDataModel().getEntryEntity("entryentity");
    }

    /**
     * Flattens each row to the chosen fields joined by |, so a whole table compares as one list of
     * strings. For example, fields activityname and grade with values X and A give X|A. A field
     * that yields an empty string still keeps its separator.
     */
    private static List<String> columns(String formId, String... fields) {
        return rows(formId).stream().map(row -> Arrays.stream(fields).map(row::getString).collect(Collectors.joining("|")))
                .collect(Collectors.toList());
    }

    /**
     * Reports the followTheme flags of viewbtn and listbtn, in that order, as one string. For
     * example, true false means the chart button is the highlighted one.
     */
    private static String themes(FormView card) {
        return card.getMetadata("viewbtn").get("followTheme") + " " + card.getMetadata("listbtn").get("followTheme");
    }

    /**
     * Joins everything FormView.drain returns with newlines, so a test can look for one recorded
     * fact by substring.
     */
    private static String facts() {
        return String.join("\n", FormView.drain());
    }

    /**
     * Depth-first search of a control metadata tree through each nested items list in order.
     * Returns the first map whose key matches, or null when no node matches.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> node(Map<String, Object> control, String key) {
        if (key.equals(control.get("key"))) {
            return control;
        }
        for (Map<String, Object> item : (List<Map<String, Object>>) control.getOrDefault("items", Collections.emptyList())) {
            Map<String, Object> found = node(item, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void personInfoMasksContactAndEyeButtonsSwapIt() {
        open("hrti_workbench", PORTRAIT);
        String f = "hrti_personinfo";
        assertEquals("E1001", text(f, "number"));
        assertEquals("张三", text(f, "name"));
        // Age is whole years between the birth date and today, so the expected value moves with
        // the calendar.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears()), text(f, "age"));
        assertEquals("男", ((DynamicObject) value(f, "gender")).getString("name"));
        assertEquals("研发中心", ((DynamicObject) value(f, "adminorg")).getString("name"));
        assertEquals("高级开发工程师", text(f, "pos"));
        // The position field gets a tip on its vector icon whose text mentions 岗位.
        assertTrue(FormView.drain().stream().anyMatch(fact -> fact.contains("tips posvectoricon") && fact.contains("岗位")));
        assertEquals("Java开发", text(f, "job"));
        // Years in grade are days since 2022-01-01 divided by 365, shown with one decimal and a
        // trailing .0 dropped. For example, 1461 days give 4.0027, formatted 4.0 and shown as 4.
        String years = new DecimalFormat("0.0").format(ChronoUnit.DAYS.between(LocalDate.of(2022, 1, 1), LocalDate.now()) / 365.00);
        assertEquals("技术序列P6（职级年限：" + years.replaceAll("\\.0$", "") + "年）", text(f, "joblevel"));
        // While the open-eye buttons show, each contact field is a run of asterisks; the mobile
        // mask has one per digit of the 11-digit number.
        assertEquals("***********", text(f, "mobilehidden"));
        assertEquals("********************", text(f, "companyemailhidden"));
        FormView card = view(f);
        assertTrue(card.isVisible("mobileeyeopen") && card.isVisible("emaileyeopen"));

        // Clicking the open eye swaps the masked label and open button for the plain value and the
        // close button. Clicking close swaps them back.
        act("click hrti_personinfo mobileeyeopen");
        assertEquals("13812345678", text(f, "mobile"));
        assertTrue(card.isVisible("mobile") && card.isVisible("mobileeyeclose"));
        assertFalse(card.isVisible("mobilehidden") || card.isVisible("mobileeyeopen"));

        act("click hrti_personinfo mobileeyeclose");
        assertTrue(card.isVisible("mobilehidden") && card.isVisible("mobileeyeopen"));
        assertFalse(card.isVisible("mobile") || card.isVisible("mobileeyeclose"));
    }

    @Test
    public void labelCloudSendsLabelsByIndexWithZeroLastAndShowAllOpensAllLabels() {
        open("hrti_workbench", PORTRAIT);
        Map<String, Object> sent = data("hrti_labelcloud", "kdtagcloud");
        assertEquals("loadLabelCloud", sent.get("eventName"));
        List<Map<String, Object>> labels = (List<Map<String, Object>>) sent.get("data");
        // Each label's weight is its index; labels with indexes 1 to 3 come first and the index-0
        // label is sent last.
        assertEquals(Arrays.asList("Java专家 1", "执行力强 2", "善于沟通 3", "架构设计 0"),
                labels.stream().map(label -> label.get("lableName") + " " + label.get("weight")).collect(Collectors.toList()));
        assertFalse(view("hrti_labelcloud").isVisible("emptyflex"));

        // Show all opens hrti_alllabel with the same custom params the workbench was opened with.
        act("click hrti_labelcloud showall");
        assertEquals(view("hrti_workbench").getFormShowParameter().getCustomParams(),
                view("hrti_alllabel").getFormShowParameter().getCustomParams());
    }

    @Test
    public void allLabelListsEachGroupHeaderThenItsLabels() {
        open("hrti_workbench", PORTRAIT);
        act("click hrti_labelcloud showall");
        // TreeMap keeps group names sorted, so toString gives a fixed order whatever the row
        // order.
        Map<String, List<String>> groups = new TreeMap<>();
        List<String> current = null;
        for (DynamicObject row : rows("hrti_alllabel")) {
            // combofield 0 marks a group header and 1 a label under the latest header. A label row
            // before any header would hit a null current.
            if ("0".equals(row.getString("combofield"))) {
                current = new ArrayList<>();
                groups.put(row.getString("category"), current);
            } else {
                assertEquals("1", row.getString("combofield"));
                current.add(row.getString("label"));
            }
        }
        assertEquals("{专业能力=[Java专家, 架构设计], 个人特质=[善于沟通, 执行力强]}", groups.toString());
    }

    @Test
    public void labelCloudSortsLabelsWithoutIndexAfterZeroIndexedOnes() {
        // Label template taking id, value name and an optional trailing fragment, used to give or
        // omit bizIndex.
        String label = "{\"id\":%d,\"scene\":1868803031756198912,\"bizobj\":5002,\"groupName\":\"G\",\"type\":\"10\",\"labelValueName\":\"%s\"%s}";
        // Four labels for employee 2002 through label object 5002, loaded out of order with
        // indexes 2, none, 1 and 0.
        DataStore.get().loadText("{\"hrcs_labelobject\":[{\"id\":5002,\"employee\":2002}],\"hrcs_label\":["
                + String.format(label, 11, "two", ",\"bizIndex\":2") + "," + String.format(label, 12, "none", "") + ","
                + String.format(label, 13, "one", ",\"bizIndex\":1") + "," + String.format(label, 14, "zero", ",\"bizIndex\":0") + "]}");
        open("hrti_workbench", NOTHING);
        List<Map<String, Object>> labels = sent("hrti_labelcloud", "kdtagcloud", "data");
        // Indexed labels sort ascending, index 0 follows them, and the label with no index comes
        // last, also with weight 0.
        assertEquals(Arrays.asList("one 1", "two 2", "zero 0", "none 0"),
                labels.stream().map(sentLabel -> sentLabel.get("lableName") + " " + sentLabel.get("weight")).collect(Collectors.toList()));
    }

    @Test
    public void labelCardsCapTheCloudAtTwentyAndSkipEmployeeWithoutLabelObject() {
        StringBuilder json = new StringBuilder("{\"hrcs_label\":[");
        // Adds 25 labels L1 to L25 on label object 5001 with indexes 4 to 28, on top of the
        // portrait's own four labels.
        for (int i = 1; i <= 25; i++) {
            json.append(String.format("%s{\"id\":%d,\"scene\":1868803031756198912,\"bizobj\":5001,\"groupName\":\"通用\",\"type\":\"10\","
                    + "\"labelValueName\":\"L%d\",\"bizIndex\":%d}", i > 1 ? "," : "", 100 + i, i, i + 3));
        }
        DataStore.get().loadText(json.append("]}").toString());
        open("hrti_workbench", PORTRAIT);
        List<Map<String, Object>> labels = sent("hrti_labelcloud", "kdtagcloud", "data");
        // Only 20 are sent: indexes 1 to 3 from the portrait plus L1 to L17 with indexes 4 to 20.
        // So the last weight is 20, and the index-0 label and L18 onward are cut.
        assertEquals(20, labels.size());
        assertEquals("Java专家", labels.get(0).get("lableName"));
        assertEquals(20, labels.get(19).get("weight"));

        // Employee 2002 has no label object here, so the full label list opens with no rows.
        open("hrti_alllabel", "{\"employee\":2002}");
        assertTrue(rows("hrti_alllabel").isEmpty());
    }

    @Test
    public void inCompanyExpSendsTenureCountsAndOrbitByStartDate() {
        open("hrti_workbench", PORTRAIT);
        Map<String, Object> exp = sent("hrti_incompanyexp", "kdCompanyExp", "data");
        // Tenure runs from the start date, and the card's day count is one more than Period gives,
        // so the start day itself counts. For example, from 2018-07-01 to 2018-07-10 Period
        // reports 9 days and the card shows 10.
        Period tenure = Period.between(LocalDate.of(2018, 7, 1), LocalDate.now());
        assertEquals("在司履历", exp.get("title"));
        assertEquals("2018-07-01", exp.get("startDate"));
        assertEquals(tenure.getYears() + "/" + tenure.getMonths() + "/" + (tenure.getDays() + 1),
                exp.get("year") + "/" + exp.get("month") + "/" + exp.get("day"));
        // Counts of changes, promotions and records, in that order.
        assertEquals("2/1/2", exp.get("change") + "/" + exp.get("promote") + "/" + exp.get("record"));
        List<Map<String, Object>> orbit = (List<Map<String, Object>>) exp.get("orbit");
        // Orbit entries are ordered by start date, and entries with no end date end in 至今.
        assertEquals(Arrays.asList("[主]开发工程师 2018-07-01至2021-02-28", "技术委员会秘书 2020-01-01至2021-12-31", "[主]高级开发工程师 2021-03-01至今",
                "P6 2022-01-01至今", "技术委员会委员 2022-03-01至今", "[兼]技术顾问 2022-06-01至今"),
                orbit.stream().map(item -> item.get("desc") + " " + item.get("timeRange")).collect(Collectors.toList()));
    }

    @Test
    public void careerDevelopmentShowsEnabledLevelChainWithCurrentAndPrevious() {
        open("hrti_workbench", PORTRAIT);
        assertEquals(Arrays.asList("后端开发类", "研发族", "技术序列", "Java开发"), Arrays.stream(new String[]{"jobclass", "jobfamily", "jobseq", "job"})
                .map(key -> value("hrti_careerdevelopment", key)).collect(Collectors.toList()));
        Map<String, Object> level = sent("hrti_careerdevelopment", "kdDevChannel", "data");
        List<String> chain = new ArrayList<>();
        // Follows the first child at each step until a node has no children, giving the chain from
        // P4 upward with each level's status.
        while (level != null) {
            chain.add(level.get("postName") + ":" + level.get("status"));
            List<Map<String, Object>> children = (List<Map<String, Object>>) level.get("children");
            level = children == null ? null : children.get(0);
        }
        assertEquals(Arrays.asList("P4:0", "P5:1", "P6:2", "P7:0"), chain);
        assertTrue(view("hrti_careerdevelopment").isVisible("dataflex"));
    }

    @Test
    public void performanceAppraisalGradesLastThreeYearsAndOpensAllResults() {
        open("hrti_workbench", PORTRAIT);
        List<String> expected = new ArrayList<>();
        // Expected grades for the three calendar years before the current one. Only 2025 and 2024
        // have grades in the portrait data; any other year shows -.
        for (int back = 1; back <= 3; back++) {
            String year = String.valueOf(LocalDate.now().getYear() - back);
            expected.add(year + " " + ("2025".equals(year) ? "A" : "2024".equals(year) ? "B" : "-"));
        }
        List<Map<String, Object>> years = sent("hrti_performanceappraisal", "performancecontrol", "years");
        assertEquals(expected, years.stream().map(year -> year.get("year") + " " + year.get("grade")).collect(Collectors.toList()));

        act("click hrti_performanceappraisal btnresult");
        // The results button passes the portrait's employee id, 2001, to the full results list.
        assertEquals(2001L, view("hrti_allappraisaresult").getFormShowParameter().getCustomParams().get("employee"));
    }

    @Test
    public void allAppraisalResultListsResultsNewestFirstWithCycleToEndDate() {
        open("hrti_workbench", PORTRAIT);
        act("click hrti_performanceappraisal btnresult");
        // Each row gives activity, cycle start to end date, range type, grade, score and an empty
        // rank.
        assertEquals(Arrays.asList("2025年第一季度考核|2025-01-02 至 2025-03-31|10|S|0|", "2025年度考核|2025-01-01 至 2025-12-31|40|A|87.46|",
                "2024年上半年考核|2024-01-01 至 2024-06-30|40|C|72.50|", "2024年度考核|2024-01-01 至 2024-12-31|40|B|90.00|"),
                columns("hrti_allappraisaresult", "activityname", "range", "rangetype", "grade", "score", "rank"));
    }

    @Test
    public void talentReviewMapsLatestActivityAndOpensAllResults() {
        open("hrti_workbench", PORTRAIT);
        // The talent map holds only the latest review, so there is exactly one grid cell with that
        // review's person info.
        List<Map<String, Object>> grid = data("hrti_talentreview", "talentmapcontrol");
        assertEquals(1, grid.size());
        assertEquals("核心骨干", grid.get(0).get("name"));
        Map<String, Object> personInfo = (Map<String, Object>) grid.get(0).get("personInfo");
        assertEquals("P-501 2025年度人才盘点", personInfo.get("customNumber") + " " + personInfo.get("calibrationName"));

        act("click hrti_talentreview btnresult");
        assertEquals(2001L, view("hrti_allinventoryresult").getFormShowParameter().getCustomParams().get("employee"));
    }

    @Test
    public void allInventoryResultListsReviewsLatestFirstWithDimensions() {
        open("hrti_workbench", PORTRAIT);
        act("click hrti_talentreview btnresult");
        assertEquals(Arrays.asList("2025年度人才盘点|绩效/能力|核心骨干", "2024年度人才盘点|绩效/潜力|中坚力量"),
                columns("hrti_allinventoryresult", "activename", "dimension", "result"));
    }

    @Test
    public void performanceStaDrawsChartAndButtonsSwapViews() {
        open("hrti_workbench", PORTRAIT);
        FormView card = view("hrti_performancesta");
        // The chart is recorded against the first performance card view; the chart panel shows at
        // first while list and empty panels stay hidden.
        assertTrue(facts().contains("hrti_performancesta#1 chart pointlinechartap"));
        assertTrue(card.isVisible("chartflex"));
        assertFalse(card.isVisible("listflex") || card.isVisible("emptyflex"));

        // The list button swaps the panels and moves the followTheme highlight to itself; the view
        // button reverses both.
        act("click hrti_performancesta listbtn");
        assertTrue(card.isVisible("listflex") && !card.isVisible("chartflex"));
        assertEquals("false true", themes(card));

        act("click hrti_performancesta viewbtn");
        assertTrue(card.isVisible("chartflex") && !card.isVisible("listflex"));
        assertEquals("true false", themes(card));
    }

    @Test
    public void salaryAndAttendanceCardsShowDataOnlyWhenThereIsSome() {
        open("hrti_workbench", PORTRAIT);
        // With data, neither card shows its empty panel; for NOTHING, neither shows its data
        // panel.
        assertFalse(view("hrti_salarylevel").isVisible("emptyflex") || view("hrti_yearattendance").isVisible("emptyflex"));
        open("hrti_workbench", NOTHING);
        assertFalse(view("hrti_salarylevel").isVisible("dataflex") || view("hrti_yearattendance").isVisible("dataflex"));
    }

    @Test
    public void qualificationListsRecordsWithCountsAndRowClickSelectsOne() {
        open("hrti_workbench", PORTRAIT);
        String form = "hrti_qualification";
        // Rows with a start and end date span three lines joined by the line separator, and the
        // open-ended row ends in 至今 on a second line. The others show a single date.
        assertEquals(Arrays.asList("10|技术序列 二级|2019-07-01" + NL + "至" + NL + "2021-06-30|满足二级标准",
                "10|技术序列 三级|2021-07-01" + NL + "至今|符合要求", "20|技术序列 五级|2024-06-01|项目经验不足",
                "10|技术序列 四级|2024-07-01|申诉通过", "20|技术序列 五级|2025-06-01|申诉未通过"),
                columns(form, "passed", "iqn", "msd", "cerevaluate"));
        // Counts read from the list above: 5 records, 3 with passed 10 and 2 with passed 20.
        assertEquals("5/3/2", text(form, "change") + "/" + text(form, "pass") + "/" + text(form, "fail"));
        // The first row starts selected.
        assertTrue(facts().contains("hrti_qualification#1 selected card entryentity[0]"));

        // Clicking row 1 moves isselect to that row only, and loads its result 10 and opinion 符合要求
        // into the detail fields.
        act("rowclick hrti_qualification entryentity 1");
        assertEquals(Arrays.asList("0", "1", "0", "0", "0"), columns(form, "isselect"));
        assertEquals("10", value(form, "cerresult"));
        assertEquals("符合要求", text(form, "ceropinion"));
    }

    @Test
    public void qualificationOpenedAloneHidesResultColumnUnlessAsked() {
        // Opened outside the workbench. With isShowResultData the card never hides resultdata, so
        // isVisible returns null; without it the column is hidden.
        FormView shown = Runner.open("hrti_qualification", "{\"employee\":2001,\"isShowResultData\":true}", null, null);
        assertNull(shown.isVisible("resultdata"));
        assertTrue(shown.isVisible("dataflex"));
        FormView hidden = Runner.open("hrti_qualification", "{\"employee\":2001}", null, null);
        assertFalse(hidden.isVisible("resultdata"));
    }

    @Test
    public void interviewEvaluationShowsFirstInterviewAndClickSelectsEntry() {
        open("hrti_workbench", PORTRAIT);
        String f = "hrti_interviewevaluation";
        assertEquals("高级开发工程师/研发中心/社会招聘", text(f, "appliedpos") + "/" + text(f, "org") + "/" + text(f, "source"));
        Map<String, Object> panel = view(f).getMetadata("evaluationflex");
        // The evaluation panel has one itemflex per interview, indexed from 0. The selected
        // interview's info has background #e1efff and the others #f5f5f5, and desclabel shows the
        // selected description.
        assertTrue(node(panel, "itemflex0") != null && node(panel, "itemflex1") != null && node(panel, "itemflex2") != null);
        assertEquals("#e1efff", node(panel, "infoflex0").get("backColor"));
        assertEquals("#f5f5f5", node(panel, "infoflex2").get("backColor"));
        assertTrue(((String) node(panel, "desclabel").get("name")).startsWith("this is a desc0"));

        // Clicking detailflex2 moves the highlight and the description to interview 2.
        act("click hrti_interviewevaluation detailflex2");
        panel = view(f).getMetadata("evaluationflex");
        assertEquals("#f5f5f5", node(panel, "infoflex0").get("backColor"));
        assertEquals("#e1efff", node(panel, "infoflex2").get("backColor"));
        assertTrue(((String) node(panel, "desclabel").get("name")).startsWith("this is a desc2"));
    }

    @Test
    public void cardsOfEmployeeWithoutDataStayEmpty() {
        open("hrti_workbench", NOTHING);
        FormView person = view("hrti_personinfo");
        // For an employee without data, the eye buttons and the plain contact fields stay hidden.
        for (String key : new String[]{"mobileeyeopen", "emaileyeopen", "mobile", "companyemail"}) {
            assertFalse(person.isVisible(key));
        }
        assertTrue(view("hrti_careerdevelopment").isVisible("emptyflex"));
        assertFalse(view("hrti_careerdevelopment").isVisible("dataflex"));
        assertFalse(view("hrti_performancesta").isVisible("dataflex"));
        // No chart is drawn at all for the empty employee.
        assertFalse(facts().contains("chart pointlinechartap"));
        // Interview fields stay null rather than being set to empty text.
        for (String key : new String[]{"appliedpos", "org", "source"}) {
            assertNull(text("hrti_interviewevaluation", key));
        }
    }
}
