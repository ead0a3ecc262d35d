/*
 * Drives the capacity storage form through the runner with text actions. The tests check panel
 * visibility, enablement, must-input flags, field values and what selectors offer. Each test
 * starts on freshly loaded data and opens the form either new or through edit on record 400001.
 * The job tests walk the chain from scheme 301 through sequences 311 and 312, families 321 to 323
 * and classes 331 to 333 down to jobs 341 to 344.
 */
package kd.hr.hrti.formplugin.web.capacity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.hr.metadata.form.control.Hint;
import kd.bos.form.field.BasedataEdit;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.bos.standin.Runner;
import kd.hr.hrti.formplugin.RunnerTestBase;

public class CapacityStorageTest extends RunnerTestBase {

    private static final String FORM = "hrti_capacitystorage";

    private static FormView edit() {
        // Opens stored record 400001 in EDIT status with no custom parameters.
        return Runner.open(FORM, null, "EDIT", 400001L);
    }

    private static void does(String... actions) {
        // Inserts FORM after the first word, so "set type 3" becomes "set hrti_capacitystorage
        // type 3", and a one-word action such as "close" becomes "close hrti_capacitystorage".
        Arrays.stream(actions).forEach(action -> act(action.contains(" ") ? action.replaceFirst(" ", " " + FORM + " ") : action + " " + FORM));
    }

    private static List<Long> ids(String key) {
        // Each row of a multi-select base data field holds the chosen id in fbasedataid_id; the
        // list keeps the stored order, which sortedIds drops.
        return ((DynamicObjectCollection) value(FORM, key)).stream().map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    private static List<Long> sortedIds(String key) {
        List<Long> ids = ids(key);
        Collections.sort(ids);
        return ids;
    }

    private static List<Object> offered() {
        return view(FORM).getOffered().stream().map(row -> row.get("id")).collect(Collectors.toList());
    }

    private static boolean mustInput(String key) {
        // Works only for base data controls; any other control fails the cast.
        return ((BasedataEdit) view(FORM).getControl(key)).isMustInput();
    }

    @Test
    public void newFormLocksTheJobChainAndShowsTheGeneralRange() {
        FormView form = open(FORM, null);
        for (String key : new String[]{"jobscm", "capstorjobseq", "capstorjobfamily", "capstorjobclass", "capjob"}) {
            assertFalse(key, form.isEnable(key));
        }
        assertNull(value(FORM, "jobscm"));
        assertTrue(ids("capstorjobseq").isEmpty() && ids("capjob").isEmpty());
        assertTrue(form.isVisible("subjectrange0"));
        assertFalse(form.isVisible("subjectrange1"));
        // Defaults applied while a new form opens must not count as data changes.
        assertFalse(form.getDataModel().isDataChanged());
    }

    @Test
    public void typeSwitchesTheRangePanelsAndResetsTheirFields() {
        FormView form = open(FORM, null);
        // country and countrynot are changed first so that the type switch can be seen to reset
        // them: afterwards countrynot is true again and country is empty.
        does("set country 1", "set countrynot false", "set type 3");
        assertTrue(form.isVisible("subjectrange1"));
        assertFalse(form.isVisible("subjectrange0"));
        assertEquals(true, value(FORM, "countrynot"));
        assertEquals(true, value(FORM, "orgnot"));
        assertTrue(ids("country").isEmpty() && ids("capacityorg").isEmpty());
        // A type change also resets the three admin flags to not limited only.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(value(FORM, "isadminnot"), value(FORM, "isadmintrue"), value(FORM, "isadminfalse")));
        // Second round: job panel fields are filled, then switching to type 1 must clear
        // designorg, jobscm and capjob.
        does("set designorg 101", "set jobscm 301", "set capjob 341", "set type 1");
        assertNull(value(FORM, "designorg"));
        assertNull(value(FORM, "jobscm"));
        assertTrue(ids("capjob").isEmpty());
        assertTrue(form.isVisible("subjectrange0"));
        assertFalse(form.isVisible("flexpanelap1"));
        does("set type 2");
        // flexpanelap1 is hidden for type 1 and shown for type 2.
        assertTrue(form.isVisible("flexpanelap1"));
    }

    @Test
    public void notLimitedBoxesToggleMustInputAndClearTheirLists() {
        open(FORM, null);
        // Unticking a not-limited box makes its list required. Ticking it again drops the
        // requirement and empties the list, even after values were chosen.
        does("set countrynot false", "set orgnot false");
        assertTrue(mustInput("country"));
        assertTrue(mustInput("capacityorg"));
        does("set country 1,2", "set capacityorg 100", "set countrynot true", "set orgnot true");
        assertFalse(mustInput("country"));
        assertFalse(mustInput("capacityorg"));
        assertTrue(ids("country").isEmpty() && ids("capacityorg").isEmpty());
    }

    @Test
    public void adminFlagsExcludeEachOther() {
        open(FORM, null);
        // The three flags act like one choice: setting any one to true clears the other two.
        does("set isadmintrue true");
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(value(FORM, "isadminnot"), value(FORM, "isadmintrue"), value(FORM, "isadminfalse")));
        does("set isadminfalse true");
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(value(FORM, "isadminnot"), value(FORM, "isadmintrue"), value(FORM, "isadminfalse")));
        does("set isadminnot true");
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(value(FORM, "isadminnot"), value(FORM, "isadmintrue"), value(FORM, "isadminfalse")));
    }

    @Test
    public void rangeTypeShowsItsPromptsAndSetsMustInput() {
        FormView form = open(FORM, null);
        // Range type 2, the post dimension, shows prompts 371 and 373 in that order and requires
        // only post.
        does("set rangetype 2");
        assertEquals(Arrays.asList(371L, 373L), form.<Hint>getControl("hintap").getContents().keySet().stream().collect(Collectors.toList()));
        assertFalse(mustInput("designorg") || mustInput("jobscm") || mustInput("capstorjobseq"));
        assertTrue(mustInput("post"));
        assertFalse(form.isVisible("joblabelap") || form.isVisible("postlabelap"));
        // Switching to 3, job and post, makes the job chain required too and clears the designorg
        // and post chosen under the previous range type.
        does("set designorg 101", "set post 351", "set rangetype 3");
        assertTrue(mustInput("designorg") && mustInput("jobscm") && mustInput("capstorjobseq") && mustInput("post"));
        assertTrue(form.isVisible("joblabelap") && form.isVisible("postlabelap"));
        assertNull(value(FORM, "designorg"));
        assertNull(value(FORM, "post"));
    }

    @Test
    public void jobChainNarrowsEachSelectorByTheLevelAbove() {
        FormView form = open(FORM, null);
        // Setting designorg enables the scheme selector without filling it, and the selector then
        // offers 301 alone.
        does("set designorg 101");
        assertTrue(form.isEnable("jobscm"));
        assertNull(value(FORM, "jobscm"));
        does("f7 jobscm");
        assertEquals(Collections.singletonList(301L), offered());
        does("pick 0");
        assertTrue(form.isEnable("capstorjobseq") && form.isEnable("capjob"));
        // capjob is filled before sequences are picked, so the test can show that picking
        // sequences empties the job list.
        does("set capjob 344", "f7 capstorjobseq");
        assertEquals(Arrays.asList(311L, 312L), offered());
        // "pick 0 1" chooses the first two offered rows, 311 and 312.
        does("pick 0 1");
        assertTrue(form.isEnable("capstorjobfamily"));
        assertTrue(ids("capjob").isEmpty());
        does("f7 capstorjobfamily");
        assertEquals(Arrays.asList(321L, 322L, 323L), offered());
        // Families come from both picked sequences. Picking family index 0 (321) and then class
        // index 1 (332) narrows the jobs offered to 342.
        does("pick 0", "f7 capstorjobclass");
        assertEquals(Arrays.asList(331L, 332L), offered());
        does("pick 1");
        // Drains the fact log so the check below sees only facts from opening the job selector.
        FormView.drain();
        does("f7 capjob");
        assertEquals(Collections.singletonList(342L), offered());
        // The job selector opens on hbjm_jobhr with the chosen scheme passed as selectedJobscmid.
        assertTrue(FormView.drain().stream().anyMatch(fact -> fact.contains("selector capjob of hbjm_jobhr params {selectedJobscmid=301}")));
    }

    @Test
    public void pickedJobsFillTheirSequencesFamiliesAndClasses() {
        open(FORM, null);
        // Indexes 0 and 2 pick jobs 341 and 343, which share sequence 311 but differ in family and
        // class. The derived lists are sorted because their order is not under test, while capjob
        // keeps the pick order.
        does("set designorg 101", "set jobscm 301", "f7 capjob", "pick 0 2");
        assertEquals(Collections.singletonList(311L), sortedIds("capstorjobseq"));
        assertEquals(Arrays.asList(321L, 322L), sortedIds("capstorjobfamily"));
        assertEquals(Arrays.asList(331L, 333L), sortedIds("capstorjobclass"));
        assertEquals(Arrays.asList(341L, 343L), ids("capjob"));
    }

    @Test
    public void addEntrySyncsItemsQuietlyAndPickRebuildsTheEntry() {
        FormView form = edit();
        // Sets capitemclick to 362 inside the model's beginInit and endInit calls, before the
        // add-entry action runs.
        form.getDataModel().beginInit();
        form.getModel().setValue("capitemclick", new Object[]{362L});
        form.getDataModel().endInit();
        // Adding an entry replaces capitemclick with the entry's items 361 and 363 without
        // recording a changed property, and the selector offers all three items.
        does("item advcontoolbarap addentry");
        assertEquals(Arrays.asList(361L, 363L), ids("capitemclick"));
        assertFalse(form.getDataModel().getDataEntity().getDataEntityState().getChangedProperties().contains("capitemclick"));
        assertEquals(Arrays.asList(361L, 362L, 363L), offered());
        // "pick 2 0" chooses 363 and then 361, and the entry is rebuilt in that pick order.
        does("pick 2 0");
        assertEquals(Arrays.asList(363L, 361L), form.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getLong("capitem_id")).collect(Collectors.toList()));
    }

    @Test
    public void editModeShowsTheRecordWithoutResettingTheChain() {
        FormView form = edit();
        // Edit mode shows the stored values as they are, with nothing marked changed, so opening
        // does not run the resets a type change would.
        assertEquals("3", value(FORM, "type"));
        assertEquals(301L, ((DynamicObject) value(FORM, "jobscm")).getLong("id"));
        assertEquals(Arrays.asList(361L, 363L), ids("capitemclick"));
        assertEquals(Collections.singletonList(341L), ids("capjob"));
        assertFalse(form.getDataModel().isDataChanged());
    }

    @Test
    public void submitSavesAndCloseIgnoresTheCapacityItemField() {
        FormView created = open(FORM, null);
        does("set type 3", "op submit");
        // Two rows: record 400001 plus the newly submitted one; submitting also leaves the model
        // clean.
        assertEquals(2, DataStore.get().query(FORM).size());
        assertFalse(created.getDataModel().isDataChanged());
        does("close");
        FormView form = edit();
        form.getDataModel().beginInit();
        form.getModel().setValue("capitemclick", new Object[]{362L});
        form.getDataModel().endInit();
        FormView.drain();
        does("close");
        // After capitemclick is set inside beginInit and endInit, closing must still report data
        // changed = false.
        assertTrue(FormView.drain().stream().anyMatch(fact -> fact.startsWith(form.getName() + " data changed = false")));
    }
}
