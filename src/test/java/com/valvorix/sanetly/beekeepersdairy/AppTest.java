/*
 * Base class for Robolectric tests that drive the app's screens against a BackendStub listening on
 * the http.proxyPort port. The stub starts once per test class and stops after it. Before each
 * test, the AsyncTask executor is replaced so background work runs inline, and a fresh session is
 * stored. Helpers open screens, type into fields, click, pick spinner entries and read list rows,
 * and each one settles the main looper so posted results such as onPostExecute have run before the
 * test checks them.
 */
package com.valvorix.sanetly.beekeepersdairy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvorix.sanetly.beekeepersdairy.util.SessionManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens against the backend stand-in, which the JVM's proxy settings (pom.xml)
 * point the app's hosts at. Each test signs in as a user of its own, so records never mix.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static BackendStub stub;
    protected String user;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = BackendStub.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void signIn() {
        // the screens' requests run at once on the calling thread; their results wait on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // nanoTime gives each test a different email, the value every screen sends as userid.
        user = "keeper" + System.nanoTime() + "@test.example";
        new SessionManager(app()).createLoginSession("Test Keeper", user);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void settle() {
        // Runs every task queued on the paused main looper, which is where onPostExecute and the
        // effects of clicks land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so a screen that loads in
        // onResume has already sent its request; settle then delivers the answer.
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static void pick(Activity activity, int spinnerId, String item) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        Adapter adapter = spinner.getAdapter();
        // A spinner with no adapter yet, or with no matching entry, fails the test with the
        // AssertionError below instead of selecting nothing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** The texts each row of a list screen shows, one string a row. */
    protected static List<String> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Calling getView with no recycled view builds each row fresh from the adapter,
            // including rows the ListView never laid out.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Every text ends with |, so a row reads like Block A|Box 1|.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    protected static void assertShows(List<String> rows, String... texts) {
        for (String text : texts) {
            boolean shown = false;
            for (String row : rows) {
                // Matching the text plus | ties a hit to the end of a field: Box 1 matches Box 1|,
                // but Box alone does not; a match in any one row is enough.
                shown |= row.contains(text + "|");
            }
            assertTrue(text + " not in " + rows, shown);
        }
    }
}
