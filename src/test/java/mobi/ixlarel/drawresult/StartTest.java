/*
 * Robolectric tests of app start-up: a first start that fills an empty database and shows the
 * results page, a first start whose reads fail, and a later start that opens the main screen at
 * once. Each test cancels the "UpdateResults" job before starting, so a later non-null `scheduled`
 * lookup proves that this start scheduled it. The clock and the Firebase read failure are
 * process-wide, so `tearDown` resets both after every test to stop them leaking into the next.
 */
package mobi.ixlarel.drawresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import mobi.ixlarel.drawresult.fragment.Main;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        Clock.reset();
        FirebaseDatabase.failReads(null);
    }

    /** J1: the first start on an empty db fills it from the store and opens the results page. */
    @Test
    public void firstStartFillsTheDbAndOpensMagnum() {
        Clock.at(Calendar.THURSDAY, 10);
        // Clear any job left by an earlier start, so the assertion after start-up only passes if
        // this start scheduled the job again.
        Scheduler.cancelJob(RuntimeEnvironment.getApplication());
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loading view is still visible here because `Host.idle` has not yet let the initial
        // read finish.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        Host.idle();

        Database db = new Database(activity);
        // Dates come newest first: index 0 is 2026-12-16 and index 9 is 2026-11-25, three weekly
        // steps older.
        assertEquals(App.TOTAL_INIT_DOWNLOAD_RESULTS, db.getResultDates().size());
        assertEquals("2026-12-16", db.getResultDates().get(0));
        assertEquals("2026-11-25", db.getResultDates().get(9));
        assertNotNull(FirebaseJobDispatcher.scheduled("UpdateResults"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        View page = activity.findViewById(R.id.view_pager);
        assertEquals("Magnum 4D", Host.text(page, R.id.lblCompany));
        assertEquals("5411/26", Host.text(page, R.id.lblDrawNo));
        // After a first start, every reminder topic preference reads true, with false as the
        // default when a key is missing.
        for (String topic : new String[]{"ONCE", "MAGNUM", "DAMACAI", "TOTO"})
            assertTrue(topic, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_KEY_REMINDER_" + topic, false));
    }

    /** J1, first start offline: the failed read takes the loading screen away; the update job stays scheduled. */
    @Test
    public void firstStartWhoseReadFailsStopsLoading() {
        Scheduler.cancelJob(RuntimeEnvironment.getApplication());
        // A non-null reason makes reads fail; `tearDown` passes null to end this.
        FirebaseDatabase.failReads("offline");
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertNotNull(FirebaseJobDispatcher.scheduled("UpdateResults"));
    }

    /** J1, later start: the page opens at once, and the update job is scheduled again only after 6 full hours. */
    @Test
    public void laterStartOpensAtOnceAndReschedulesWhenStale() {
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        // One hour in milliseconds, used to age the last-updated stamp.
        long hour = 3_600_000L;

        Scheduler.cancelJob(context);
        // The stamp is one minute short of 7 hours old (7 × 3,600,000 − 60,000 ms), and this start
        // must leave the job unscheduled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("PREF_KEY_LAST_UPDATED", new Date().getTime() - 7 * hour + 60_000).apply();
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(Host.screen(activity, Main.class));
        assertNull(FirebaseJobDispatcher.scheduled("UpdateResults"));

        // Exactly 7 hours old; the next start must schedule the job again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("PREF_KEY_LAST_UPDATED", new Date().getTime() - 7 * hour).apply();
        Host.start();
        assertNotNull(FirebaseJobDispatcher.scheduled("UpdateResults"));
    }
}
