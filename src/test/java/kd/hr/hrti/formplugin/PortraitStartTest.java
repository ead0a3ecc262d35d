/*
 * Opens the workbench in view mode with the shared portrait parameters. It checks how many
 * distinct forms open, that two detail forms each get two views, the number label on the person
 * card, and that the design menu stays hidden.
 */
package kd.hr.hrti.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.standin.FormView;

public class PortraitStartTest extends RunnerTestBase {


    @Test
    public void portraitOpensEveryCardOfTheSchemeWithTheDetailCards() {
        open("hrti_workbench", PORTRAIT);
        List<String> opened = FormView.views().stream().map(FormView::getFormId).distinct().collect(Collectors.toList());
        // Counted over distinct form ids, because some forms, such as the two checked next, are
        // open in two views at once.
        assertEquals(1 + 19 + 5, opened.size());
        assertEquals(2, FormView.views().stream().filter(view -> view.getFormId().equals("hrti_eduexpinfo")).count());
        assertEquals(2, FormView.views().stream().filter(view -> view.getFormId().equals("hrti_disciplinaryinfo")).count());
        assertEquals("E1001", text("hrti_personinfo", "number"));
        assertFalse(view("hrti_workbench").isVisible("floatmenu"));
    }
}
