/*
 * Robolectric tests for how results from the Firebase database reach the local Database: through
 * the drawer refresh, through the recurring Scheduler job, and through Database's own insert and
 * query rules. The expected counts and dates depend on the results tree FirebaseDatabase returns
 * on the host. tearDown undoes the clock that Host.start may fix and any forced read failure, so
 * the next test reads normally.
 */
package mobi.ixlarel.drawresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.GregorianCalendar;

import mobi.ixlarel.drawresult.object.Draw;

@RunWith(RobolectricTestRunner.class)
public class CloudDataTest {
    @After
    public void tearDown() {
        Clock.reset();
        // Passing null turns the forced read failures off again.
        FirebaseDatabase.failReads(null);
    }

    /** J6: refresh clears the db and stores the whole results tree. */
    @Test
    public void refreshStoresTheWholeTree() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_result_refresh);
        // The whole tree holds twelve dates. Since dates come back newest first, index 11 is the
        // oldest.
        assertEquals(12, new Database(activity).getResultDates().size());
        assertEquals("2026-11-21", new Database(activity).getResultDates().get(11));
    }

    /** J7: the recurring update job stores the newest 5 dates off the main thread and finishes; cancel drops it. */
    @Test
    public void updateJobStoresTheNewestFiveDates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Scheduler.scheduleJob(context);
        Job job = FirebaseJobDispatcher.scheduled(Scheduler.tag);
        assertTrue(job.recurring);
        // The window is in seconds: 3 * 3600 = 10800 to 10800 + 300 = 11100. The job is due three
        // hours out, with five minutes of slack.
        assertEquals(3 * 3600, job.trigger.windowStart);
        assertEquals(3 * 3600 + 300, job.trigger.windowEnd);

        Scheduler service = Robolectric.buildService(Scheduler.class).create().get();
        // true means the job carries on off the main thread. That is why the test polls
        // finishedJob instead of checking at once.
        assertTrue(service.onStartJob(job));
        // await gives up after 500 rounds of a 10 ms sleep plus an idle. After that, finishedJob
        // may still be null and the assertSame below fails.
        Host.await(() -> service.finishedJob() != null);
        assertSame(job, service.finishedJob());
        assertEquals(5, new Database(context).getResultDates().size());
        assertEquals("2026-12-06", new Database(context).getResultDates().get(4));

        // a cancelled read finishes the job too, so it can be run again
        FirebaseDatabase.failReads("offline");
        Scheduler failing = Robolectric.buildService(Scheduler.class).create().get();
        // A read cancelled with "offline" must still lead to jobFinished, or the dispatcher would
        // treat the job as still running.
        assertTrue(failing.onStartJob(job));
        Host.await(() -> failing.finishedJob() != null);
        assertSame(job, failing.finishedJob());

        Scheduler.cancelJob(context);
        // After cancelJob, the dispatcher has no job under Scheduler.tag.
        assertNull(FirebaseJobDispatcher.scheduled(Scheduler.tag));
    }

    /** Database: a second import of a draw adds no rows, the newest 20 dates come first, draw numbers are found. */
    @Test
    public void databaseKeepsOneRowPerDrawAndTheNewest20Dates() {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Creates 22 MAGNUM 4d draws, one per day. Each holds "1234" and the zero-padded day, so
        // day 5 gives "1234" and "0005".
        for (int day = 1; day <= 22; day++) {
            db.insertDraw(new Draw(new GregorianCalendar(2026, 0, day).getTime(), "MAGNUM", day + "/26", "4d",
                    Arrays.asList("1234", String.format("%04d", day))));
        }
        // This has the same date, company and type as day 5. getDraw then returns the second
        // import's results, while getDrawNo still gives the first import's number.
        db.insertDraw(new Draw(new GregorianCalendar(2026, 0, 5).getTime(), "MAGNUM", "other", "4d", Arrays.asList("9999")));

        // There are 22 distinct dates, but only the newest 20 come back, from day 22 down to day
        // 3.
        assertEquals(20, db.getResultDates().size());
        assertEquals("2026-01-22", db.getResultDates().get(0));
        assertEquals("2026-01-03", db.getResultDates().get(19));
        assertEquals(Arrays.asList("9999"), db.getDraw("2026-01-05", "MAGNUM", "4d").getResults());
        assertEquals("5/26", db.getDrawNo("2026-01-05", "MAGNUM"));
        // The count is 21, not 22, because the day-5 draw lost "1234" when its results were
        // replaced by "9999".
        assertEquals(21, db.searchNumber("1234").size());
        // There is no TOTO row for that date, so getDrawNo returns null rather than throwing.
        assertNull(db.getDrawNo("2026-01-05", "TOTO"));
        assertNotNull(db.isDrawExists("2026-01-05", "MAGNUM", "4d"));
    }
}
