/*
 * Gives each test a fresh data store and view registry, loaded from one JSON file before the test
 * runs. It also offers thin helpers that open a form, send a text action to the runner, and read a
 * form's model value or label text by form id.
 */
package kd.hr.hrti.formplugin;

import java.io.IOException;

import org.junit.Before;

import kd.bos.form.control.Label;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.bos.standin.Runner;

/**
 * Opens forms and performs actions through the runner, on the sample data.
 */
public abstract class RunnerTestBase {

    /** The sample employee's portrait on the default scheme, in view mode. */
    protected static final String PORTRAIT = "{\"person\":1001,\"employee\":2001,\"status\":\"VIEW\",\"strSchemeId\":1585418459888582656}";

    @Before
    public void loadSample() throws IOException {
        // Both resets come before loading, so rows and views left by an earlier test cannot reach
        // this one.
        DataStore.reset();
        FormView.reset();
        DataStore.get().loadFile("stubs/data/sample.json");
    }

    protected static FormView open(String formId, String params) {
        return Runner.open(formId, params, null, null);
    }

    protected static void act(String action) {
        Runner.act(action);
    }

    protected static FormView view(String formId) {
        return FormView.find(formId);
    }

    protected static Object value(String formId, String key) {
        return view(formId).getModel().getValue(key);
    }

    protected static String text(String formId, String key) {
        // Fails with ClassCastException if the control under that key is not a Label.
        return ((Label) view(formId).getControl(key)).getText();
    }
}
