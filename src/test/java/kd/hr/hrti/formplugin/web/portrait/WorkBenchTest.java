/*
 * Opens the portrait workbench with JSON parameters and drives its float menu, client callbacks
 * and selectors. Cards are the workbench's open child views shown in containers. The page cache
 * exposes the layout, design mode, pending deletions and card configuration. The tests use two
 * preset schemes, BRIEF with four cards and the default one with nineteen; the editEnd test adds
 * its own scheme under number HP_T.
 */
package kd.hr.hrti.formplugin.web.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.bos.standin.Runner;
import kd.hr.hrti.formplugin.RunnerTestBase;

public class WorkBenchTest extends RunnerTestBase {

    private static final String WB = "hrti_workbench";
    /**
     * Id of the second preset scheme, whose grid holds four cards.
     */
    private static final String BRIEF = "1585418459888582657";

    private static List<FormView> cards(FormView workbench) {
        // Only child views that are still open and shown in containers count, so dialogs and
        // closed cards are left out.
        return FormView.views().stream().filter(view -> view.getParentView() == workbench && !view.isClosed()
                && view.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer).collect(Collectors.toList());
    }

    private static List<Object> offered(String formId) {
        return view(formId).getOffered().stream().map(row -> row.get("id")).collect(Collectors.toList());
    }

    private static String cache(String key) {
        return view(WB).getPageCache().get(key);
    }

    @Test
    public void viewModeOpensTheGivenSchemeOrAnEmptyGrid() {
        // View mode on BRIEF opens its four cards, hides the design menu and requests no client
        // callback.
        FormView workbench = open(WB, "{\"person\":1001,\"employee\":2001,\"status\":\"VIEW\",\"strSchemeId\":" + BRIEF + "}");
        assertEquals(4, cards(workbench).size());
        assertFalse(workbench.isVisible("floatmenu"));
        assertTrue(workbench.getClientCallBacks().isEmpty());
        workbench.close();
        // An unknown scheme id gives an empty layout and no cards.
        FormView empty = open(WB, "{\"person\":1001,\"employee\":2001,\"status\":\"VIEW\",\"strSchemeId\":\"123\"}");
        assertFalse(empty.isVisible("floatmenu"));
        assertEquals("[]", cache("layout"));
        assertTrue(cards(empty).isEmpty());
    }

    @Test
    public void editModeLoadsTheDefaultSchemeAndEntersDesignMode() {
        // Both a missing and an empty strSchemeId fall back to the default scheme of 19 cards in
        // edit mode, which shows the menu and requests the action callback.
        for (String params : new String[]{"{\"person\":1001}", "{\"person\":1001,\"strSchemeId\":\"\"}"}) {
            FormView workbench = open(WB, params);
            assertEquals(19, cards(workbench).size());
            assertTrue(workbench.isVisible("floatmenu"));
            assertEquals(Collections.singletonList("action"), workbench.getClientCallBacks());
            FormView.drain();
            // Answering the callback shows the loading message and records designMode as "true" in
            // the page cache.
            act("callback hrti_workbench action");
            assertTrue(FormView.drain().stream().anyMatch(fact -> fact.contains("视图加载中，请稍候。")));
            assertEquals("true", cache("designMode"));
            workbench.close();
        }
    }

    @Test
    public void workbenchAlwaysOpensAsNew() {
        // Even when asked for VIEW status, the workbench reports ADDNEW.
        FormView workbench = Runner.open(WB, "{\"status\":\"VIEW\",\"strSchemeId\":" + BRIEF + "}", "VIEW", null);
        assertEquals(OperationStatus.ADDNEW, workbench.getStatus());
    }

    @Test
    public void addCardOffersOnlyFreeFormsAndAddsThePickedOne() {
        FormView workbench = open(WB, "{\"person\":1001,\"employee\":2001}");
        // Deleting card2 leaves 18 of the 19 cards chosen, so the tip shows one left and the
        // picker offers only hrti_labelcloud.
        act("item hrti_workbench floatmenu delCard {\"cardId\":\"card2\"}");
        act("item hrti_workbench floatmenu addCard {\"layout\":\"[]\"}");
        assertEquals("[]", cache("layout"));
        assertEquals("平台共提供19个卡片供选择，已选18个卡片，还可选1个卡片。", text("hrti_customcard", "tips"));
        // The card form is picked once, then reopened and closed without a pick; the earlier
        // choice must survive, giving the title, number and name shown below.
        act("click hrti_customcard cardformname");
        assertEquals(Collections.singletonList("hrti_labelcloud"), offered("hrti_card_custformlist"));
        act("pick hrti_card_custformlist 0");
        act("click hrti_customcard cardformname");
        act("close hrti_card_custformlist");
        assertEquals(Arrays.asList("标签云", "hrti_labelcloud", "标签云"),
                Arrays.asList(value("hrti_customcard", "cardtitle"), value("hrti_customcard", "cardformnum"), value("hrti_customcard", "cardformname")));
        // Confirming adds the card as card20 in the cached card configuration.
        act("click hrti_customcard btnok");
        assertEquals(2, cards(workbench).stream().filter(card -> card.getFormId().equals("hrti_labelcloud")).count());
        assertTrue(cache("cache_allCardConfig").contains("\"card20\""));
    }

    @Test
    public void editEndSavesTheSchemeWithoutDeletedCardsAndReturnsItsId() {
        // The workbench opens with number HP_T, so saving adds a newer HP_T row that newest
        // returns.
        DataStore.get().loadText("{\"portal_scheme\":[{\"id\":1585418459888582659,\"number\":\"HP_T\",\"createtime\":\"2020-01-01\"}]}");
        FormView workbench = open(WB, "{\"person\":1001,\"number\":\"HP_T\"}");
        act("item hrti_workbench floatmenu delCard {\"cardId\":\"card2\"}");
        // The layout sent with editEnd still holds card2. The saved layout drops it, 18 cards are
        // saved, and the pending-deletion cache ends empty.
        act("item hrti_workbench floatmenu editEnd {\"layout\":\"[{\\\"i\\\":\\\"card1\\\"},{\\\"i\\\":\\\"card2\\\"}]\"}");
        DynamicObject saved = newest("HP_T");
        assertEquals("[{\"i\":\"card1\"}]", saved.getString("layout"));
        List<String> cardIds = saved.getDynamicObjectCollection("cards").stream().map(card -> card.getString("cardid")).collect(Collectors.toList());
        assertEquals(18, cardIds.size());
        assertFalse(cardIds.contains("card2"));
        assertEquals("[]", workbench.getPageCache().get("cache_TempDel"));
        // Without a name parameter the saved name is HP_ followed by digits. The returned
        // strSchemeId equals the saved id, and the workbench closes. With name Mine, that name is
        // saved instead.
        assertTrue(saved.getString("name").matches("HP_\\d+"));
        assertEquals(saved.getString("id"), ((Map<?, ?>) workbench.getReturnData()).get("strSchemeId"));
        assertTrue(workbench.isClosed());
        open(WB, "{\"person\":1001,\"number\":\"HP_T\",\"name\":\"Mine\"}");
        act("item hrti_workbench floatmenu editEnd {\"layout\":\"[]\"}");
        assertEquals("Mine", newest("HP_T").getString("name"));
    }

    private static DynamicObject newest(String number) {
        // Takes the last row the store returns for the number.
        List<DynamicObject> rows = DataStore.get().query("portal_scheme", new QFilter("number", "=", number));
        return rows.get(rows.size() - 1);
    }

    @Test
    public void editCancelClosesTheWorkbench() {
        FormView workbench = open(WB, "{\"person\":1001,\"strSchemeId\":" + BRIEF + "}");
        act("item hrti_workbench floatmenu editCancel");
        assertTrue(workbench.isClosed());
    }

    @Test
    public void switchOffersEnabledPresetSchemesAndRebuildsTheGrid() {
        FormView workbench = open(WB, "{\"person\":1001,\"employee\":2001}");
        List<FormView> before = cards(workbench);
        // The switch is sent after the design callback is answered, and the selector offers the
        // two preset schemes in this order.
        act("callback hrti_workbench action");
        act("item hrti_workbench floatmenu switch");
        assertEquals(Arrays.asList(1585418459888582656L, 1585418459888582657L), offered("portal_scheme"));
        // Picking the second preset rebuilds the grid with BRIEF's four cards, closes every
        // earlier card and requests the design callback again.
        act("pick portal_scheme 1");
        assertEquals(Arrays.asList("hrti_personinfo", "hrti_incompanyexp", "hrti_eduexp", "hrti_personalskills"),
                cards(workbench).stream().map(FormView::getFormId).collect(Collectors.toList()));
        assertTrue(before.stream().allMatch(FormView::isClosed));
        assertEquals(Collections.singletonList("action"), workbench.getClientCallBacks());
    }
}
