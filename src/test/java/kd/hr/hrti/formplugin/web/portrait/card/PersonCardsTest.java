/*
 * Opens the portrait workbench for person 1001, which has records, or 1002, which has none unless
 * a test loads some into DataStore, and checks the personal cards. Experience and disciplinary
 * cards open one detail view per record. The tests find those views by the name formId#n and read
 * their models, labels and show parameters. Tip actions open hrti_morelabel as a child of the
 * card, and its entry rows are compared with the expected overflow items.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.hr.hrti.formplugin.RunnerTestBase;

public class PersonCardsTest extends RunnerTestBase {

    /**
     * Each row names an experience card, the detail form it opens per record, and the date field
     * used to check that records reach the details earliest first.
     */
    private static final String[][] EXP_CARDS = {
        {"hrti_eduexp", "hrti_eduexpinfo", "admissiondate"},
        {"hrti_preworkexp", "hrti_preworkexpinfo", "startdate"},
        {"hrti_projectexp", "hrti_projectexpinfo", "startdate"},
        {"hrti_trainingexp", "hrti_trainingexpinfo", "startdate"}};

    /**
     * Swaps the person id 1001 and employee id 2001 in PORTRAIT for person and person plus 1000,
     * so 1002 pairs with employee 2002.
     */
    private static void openPortrait(long person) {
        open("hrti_workbench", PORTRAIT.replace("1001", String.valueOf(person)).replace("2001", String.valueOf(person + 1000)));
    }

    /**
     * Finds the nth view opened for formId by its name formId#n, with n starting at 1. Fails the
     * test with the missing name when there is none.
     */
    private static FormView detail(String formId, int n) {
        return FormView.views().stream()
                .filter(view -> view.getFormId().equals(formId) && view.getName().equals(formId + "#" + n))
                .findFirst().orElseThrow(() -> new AssertionError("no view " + formId + "#" + n));
    }

    private static Object model(FormView view, String key) {
        return view.getModel().getValue(key);
    }

    /**
     * Name of a base-data value in the model; a null value throws instead of returning null.
     */
    private static String name(FormView view, String key) {
        return ((DynamicObject) model(view, key)).getString("name");
    }

    private static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    /**
     * Formats a date field as yyyy-MM-dd in the default time zone.
     */
    private static String day(FormView view, String key) {
        return new SimpleDateFormat("yyyy-MM-dd").format((Date) model(view, key));
    }

    /**
     * Label texts of the hrti_morelabel tip view's entry rows, in order.
     */
    private static List<String> tipRows() {
        return view("hrti_morelabel").getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getString("labeltext")).collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void expCardsOpenOneDetailCardPerRecordEarliestFirst() {
        openPortrait(1001);
        for (String[] pair : EXP_CARDS) {
            String card = pair[0];
            // Each card shows its first two labels and a +2 marker for the remaining two, which
            // the tip test lists.
            assertEquals("标签一", value(card, "label1"));
            assertEquals("标签二", value(card, "label2"));
            assertEquals("+2", text(card, "label3"));
            assertFalse(view(card).isVisible("emptyflex"));
            // Person 1001 has two records per card, so infoflex holds the slots infoflex0 and
            // infoflex1.
            List<Map<String, Object>> items = (List<Map<String, Object>>) view(card).getMetadata("infoflex").get("items");
            assertEquals(Arrays.asList("infoflex0", "infoflex1"),
                    items.stream().map(item -> item.get("key")).collect(Collectors.toList()));
            for (int i = 0; i < 2; i++) {
                FormView info = detail(pair[1], i + 1);
                // Detail i+1 is shown in slot infoflex i and gets its position as currSize plus
                // the whole record list, ordered ascending by the card's date field compared as
                // strings.
                assertEquals("infoflex" + i, info.getFormShowParameter().getOpenStyle().getTargetKey());
                assertEquals(i, info.getFormShowParameter().getCustomParam("currSize"));
                List<Map<String, Object>> data = (List<Map<String, Object>>) info.getFormShowParameter().getCustomParam("data");
                assertEquals(2, data.size());
                assertTrue(card, String.valueOf(data.get(0).get(pair[2])).compareTo(String.valueOf(data.get(1).get(pair[2]))) < 0);
            }
            // Only the last detail hides its divider line; the first shows it or leaves it
            // untouched.
            assertNotEquals(Boolean.FALSE, detail(pair[1], 1).isVisible("line"));
            assertEquals(Boolean.FALSE, detail(pair[1], 2).isVisible("line"));
        }
    }

    @Test
    public void cardsOfAPersonWithoutRecordsShowTheirEmptyState() {
        openPortrait(1002);
        for (String[] pair : EXP_CARDS) {
            // With no records, each card hides its data panel and all three labels and opens no
            // detail view.
            for (String key : new String[]{"dataflex", "label1", "label2", "label3"}) {
                assertEquals(pair[0] + " " + key, Boolean.FALSE, view(pair[0]).isVisible(key));
            }
            assertTrue(FormView.views().stream().noneMatch(view -> view.getFormId().equals(pair[1])));
        }
        assertEquals(Boolean.TRUE, view("hrti_disciplinaryrecords").isVisible("emptyflex"));
        assertEquals(Boolean.FALSE, view("hrti_disciplinaryrecords").isVisible("dataflex"));
        // The profession card's more markers stay hidden when no list has items beyond its two
        // slots.
        for (String key : new String[]{"moreproti", "moreproqua", "morepatent"}) {
            assertEquals(key, Boolean.FALSE, view("hrti_professioncer").isVisible(key));
        }
    }

    @Test
    public void eduDetailShowsDatesSchoolSystemSchoolAndMajors() {
        openPortrait(1001);
        FormView first = detail("hrti_eduexpinfo", 1);
        FormView second = detail("hrti_eduexpinfo", 2);
        assertEquals("2008-09-01", day(first, "admissiondate"));
        assertEquals("2012-07-01", day(first, "gradutiondate"));
        assertEquals("4", label(first, "schoolsystem"));
        assertEquals("3.5", label(second, "schoolsystem"));
        assertEquals("华南理工大学", label(first, "name"));
        assertEquals("本科", name(first, "education"));
        assertEquals("学士", name(first, "degree"));
        // Several majors are joined with 、.
        assertEquals("Law、Finance", model(first, "major"));
        assertEquals("软件工程", model(second, "major"));
    }

    @Test
    public void eduDetailHidesAZeroSchoolSystem() {
        // A single education record for 1002 with school system 0, so the only education detail
        // view is the one read below.
        DataStore.get().loadText("{\"hrpi_pereduexp\":[{\"id\":90,\"person\":1002,\"admissiondate\":\"2010-09-01\","
                + "\"schoolsystem\":0.0,\"graduateschool\":\"北京大学\",\"major\":\"数学\"}]}");
        openPortrait(1002);
        // A zero school system hides its whole row instead of showing 0.
        assertEquals(Boolean.FALSE, view("hrti_eduexpinfo").isVisible("schoolsystemflex"));
        assertEquals("北京大学", text("hrti_eduexpinfo", "name"));
    }

    @Test
    public void workProjectAndTrainingDetailsShowDatesAndDashes() {
        openPortrait(1001);
        FormView work = detail("hrti_preworkexpinfo", 1);
        assertEquals("2013-07-01", day(work, "startdate"));
        assertEquals("2015-06-30", day(work, "enddate"));
        // Empty text fields show -.
        assertEquals("-", model(work, "jobdesc"));
        assertEquals("负责订单系统后端开发", model(detail("hrti_preworkexpinfo", 2), "jobdesc"));

        FormView ended = detail("hrti_projectexpinfo", 1);
        FormView ongoing = detail("hrti_projectexpinfo", 2);
        assertEquals("2020-12-31", day(ended, "enddate"));
        assertEquals("-", model(ended, "duty"));
        assertEquals("2022-01-01", day(ongoing, "startdate"));
        // An ongoing project has no end date, so the to label and end date hide while sofar shows.
        assertEquals(Boolean.FALSE, ongoing.isVisible("to"));
        assertEquals(Boolean.FALSE, ongoing.isVisible("enddate"));
        assertNotEquals(Boolean.FALSE, ongoing.isVisible("sofar"));

        FormView camp = detail("hrti_trainingexpinfo", 1);
        FormView online = detail("hrti_trainingexpinfo", 2);
        assertEquals("2020-05-10", day(camp, "startdate"));
        assertEquals("2020-05-12", day(camp, "enddate"));
        assertEquals("16", label(camp, "trainlength"));
        assertEquals("3.5", label(online, "trainlength"));
        assertEquals("人力资源部", model(camp, "organizer"));
        assertEquals("-", model(online, "organizer"));
        assertEquals("线下", name(camp, "trainmode"));
        assertEquals("结业证书", model(camp, "trainingcertificate"));
        assertEquals("-", model(online, "trainingcertificate"));
    }

    @Test
    public void disciplinaryRecordsDropRevokedAndOrderByRewardDate() {
        openPortrait(1001);
        // Only two disciplinary details open for person 1001 once revoked records are dropped,
        // with the reward shown first.
        assertEquals(2, FormView.views().stream().filter(view -> view.getFormId().equals("hrti_disciplinaryinfo")).count());
        FormView reward = detail("hrti_disciplinaryinfo", 1);
        FormView penalty = detail("hrti_disciplinaryinfo", 2);
        assertEquals("公司级", name(reward, "level"));
        assertEquals("奖", model(reward, "flag"));
        assertEquals("奖励", name(reward, "type"));
        assertEquals("年度优秀员工", model(reward, "contenttext"));
        assertEquals("部门级", name(penalty, "level"));
        assertEquals("惩处", name(penalty, "type"));
        assertEquals("迟到警告", model(penalty, "contenttext"));
        assertEquals(Boolean.TRUE, view("hrti_disciplinaryrecords").isVisible("dataflex"));
    }

    @Test
    public void expCardsMoreLabelTipListsEachLabel() {
        openPortrait(1001);
        for (String[] pair : EXP_CARDS) {
            // Hovering label3 opens the tip as a child of that card, listing the two labels
            // counted by +2.
            act("tips " + pair[0] + " label3");
            assertEquals(pair[0], view(pair[0]), view("hrti_morelabel").getParentView());
            assertEquals(pair[0], Arrays.asList("标签三", "更多标签"), tipRows());
        }
    }

    @Test
    public void personalSkillsJoinHobbiesKeepEarliestSkillAndTipTheRest() {
        openPortrait(1001);
        // Interests and hobbies are each joined with 、. Skills show as name-familiarity: two in
        // the card, the rest in the omit tip.
        assertEquals("阅读、旅行", value("hrti_personalskills", "interest"));
        assertEquals("羽毛球、围棋", value("hrti_personalskills", "hobby"));
        assertEquals("Java-精通", value("hrti_personalskills", "skill1"));
        assertEquals("SQL-熟练", value("hrti_personalskills", "skill2"));
        assertEquals(Boolean.TRUE, view("hrti_personalskills").isVisible("omit"));
        act("tips hrti_personalskills omit");
        assertEquals(Arrays.asList("Python-了解"), tipRows());
    }

    @Test
    public void personalSkillsWithoutSkillsHideSkill2AndOmit() {
        // Only a hobby for 1002, so with no skills the skill2 slot and the omit marker hide.
        DataStore.get().loadText("{\"hrpi_perhobby\":[{\"id\":90,\"person\":1002,\"hobby\":\"跑步\"}]}");
        openPortrait(1002);
        assertEquals("跑步", value("hrti_personalskills", "hobby"));
        assertEquals(Boolean.FALSE, view("hrti_personalskills").isVisible("skill2"));
        assertEquals(Boolean.FALSE, view("hrti_personalskills").isVisible("omit"));
    }

    @Test
    public void personalSkillsShowASkillWithoutFamiliarity() {
        // A skill without familiarity still gets the dash, so Go becomes Go-.
        DataStore.get().loadText("{\"hrpi_rsmproskl\":[{\"id\":90,\"person\":1002,\"name\":\"Go\",\"createtime\":\"2019-01-01\"}]}");
        openPortrait(1002);
        assertEquals("Go-", value("hrti_personalskills", "skill1"));
    }

    @Test
    public void professionCardShowsFirstTwoOfEachListAndTipsTheRest() {
        openPortrait(1001);
        String card = "hrti_professioncer";
        // Titles, qualifications and patents each fill two slots, and any extra item turns on that
        // list's more marker. The titles tip lists the third title.
        assertEquals("工程师", value(card, "proti1"));
        assertEquals("高级工程师", value(card, "proti2"));
        assertEquals("PMP", value(card, "proqua1"));
        assertEquals("软考高级", value(card, "proqua2"));
        assertEquals("一种权限校验装置", value(card, "patent1"));
        assertEquals("一种数据同步方法", value(card, "patent2"));
        for (String key : new String[]{"moreproti", "moreproqua", "morepatent"}) {
            assertEquals(key, Boolean.TRUE, view(card).isVisible(key));
        }
        act("tips hrti_professioncer moreproti");
        assertEquals(Arrays.asList("系统架构设计师"), tipRows());
    }

    @Test
    public void qualificationExpiringTodayIsKeptAndYesterdayDropped() {
        LocalDate today = LocalDate.now();
        // Two fixed-term qualifications, one expired yesterday and one expiring today. Only the
        // one not yet past its date is kept, so it becomes proqua1 and proqua2 stays empty.
        DataStore.get().loadText("{\"hrpi_perocpqual\":["
                + "{\"id\":90,\"person\":1002,\"qualification\":\"昨日到期\",\"gettime\":\"2018-01-01\",\"isnofixedterm\":false,\"expirationdate\":\"" + today.minusDays(1) + "\"},"
                + "{\"id\":91,\"person\":1002,\"qualification\":\"今日到期\",\"gettime\":\"2019-01-01\",\"isnofixedterm\":false,\"expirationdate\":\"" + today + "\"}]}");
        openPortrait(1002);
        assertEquals("今日到期", value("hrti_professioncer", "proqua1"));
        assertNull(value("hrti_professioncer", "proqua2"));
    }

    @Test
    public void marriageCardShowsMarriageAndProcreationStatus() {
        openPortrait(1001);
        assertEquals("已婚", name(view("hrti_marriagechild"), "marriagestatus"));
        assertEquals("已育", name(view("hrti_marriagechild"), "procreatstatus"));
    }
}
