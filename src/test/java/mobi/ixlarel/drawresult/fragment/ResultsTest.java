/*
 * Tests of the results screen, where a `Page` per company sits in a view pager. They cover the
 * header and prize grids, moving between dates, the past-results sheet, live results pushed
 * through Firebase on a draw evening, and the intent that selects a company's tab. The
 * expectations rely on the data that `Host.start` leaves in the database, whose newest date is
 * 2026-12-16. The `page` helper finds a company's view by `_company`, and the `Host` helpers
 * `cell`, `cells` and `text` read grid cells and labels.
 */
package mobi.ixlarel.drawresult.fragment;

import static mobi.ixlarel.drawresult.Host.cell;
import static mobi.ixlarel.drawresult.Host.cells;
import static mobi.ixlarel.drawresult.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import mobi.ixlarel.drawresult.Clock;
import mobi.ixlarel.drawresult.Database;
import mobi.ixlarel.drawresult.Host;
import mobi.ixlarel.drawresult.MainActivity;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.library.core.util.DateTime;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    @After
    public void tearDown() {
        Clock.reset();
    }

    /**
     * Scans the pages in order and fails with the company's name, so a missing tab shows up as a
     * clear assertion error.
     */
    private static View page(Main main, String company) {
        for (Page page : main._pages) if (page._company.equals(company)) return page.getView();
        throw new AssertionError(company + " has no page");
    }

    /** J2: a page per company with its header, 4D and extra results; saved numbers and their permutations in red. */
    @Test
    public void resultsPageShowsEveryCompany() {
        // Saved numbers are stored as "number;flag", where a true flag also lets permutations
        // match, as with "8765;true".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("PREF_KEY_MY_NUMBERS", new HashSet<>(Arrays.asList("1234;false", "8765;true"))).apply();
        Main main = Host.screen(Host.start(), Main.class);
        // Seven company tabs, six of which are checked by name below.
        assertEquals(7, main._tabLayout.getTabCount());

        View magnum = page(main, "MAGNUM");
        assertEquals("2026-12-16 (Wed)", text(magnum, R.id.lblDate));
        assertEquals(Arrays.asList("1234", "2566", "6460"), cells(magnum, R.id.gridPrize));
        assertEquals(13, cells(magnum, R.id.gridSpecial).size());
        assertEquals(10, cells(magnum, R.id.gridConsolation).size());
        // 1234 matches a saved number exactly and is red; the second prize, 2566, matches none and
        // keeps its normal colour.
        assertEquals(Color.RED, cell(magnum, R.id.gridPrize, 0).getCurrentTextColor());
        assertEquals(Color.RED, cell(magnum, R.id.gridSpecial, 2).getCurrentTextColor());
        assertNotEquals(Color.RED, cell(magnum, R.id.gridPrize, 1).getCurrentTextColor());
        assertEquals(8, cells(magnum, R.id.gridWinning).size());
        assertEquals(2, cells(magnum, R.id.gridBonus).size());
        assertEquals(11, cells(magnum, R.id.gridJackpot).size());

        View damacai = page(main, "DAMACAI");
        assertEquals("Da Ma Cai", text(damacai, R.id.lblCompany));
        assertEquals("6011/26", text(damacai, R.id.lblDrawNo));
        assertEquals("RM2,500,000", cells(damacai, R.id.gridPrizeText).get(0));

        View toto = page(main, "TOTO");
        String first5d = text(toto, R.id.lbl5d1);
        // The 5D and 6D labels are sliced from the first number: the last label takes the first 5D
        // number's final two digits. For a 6D number 123456, `lbl6d2` shows 12345 and `lbl6d5or`
        // shows 56.
        assertEquals(5, first5d.length());
        assertEquals(first5d.substring(3), text(toto, R.id.lbl5d6));
        String first6d = text(toto, R.id.lbl6d1);
        assertEquals(first6d.substring(0, 5), text(toto, R.id.lbl6d2));
        assertEquals(first6d.substring(4), text(toto, R.id.lbl6d5or));
        assertEquals("RM3,456,789.00", text(toto, R.id.lblStarJackpot1));
        assertEquals("RM45,678,901.00", text(toto, R.id.lblSupremeJackpot));

        View sabah = page(main, "SABAH88");
        assertEquals(3, cells(sabah, R.id.gridPrize).size());
        assertEquals("RM1,234,567.00", text(sabah, R.id.lblJackpot1));

        // SG has no draw on the newest date, so its 4D block is hidden
        assertEquals(View.GONE, ((View) page(main, "SG").findViewById(R.id.gridPrize).getParent()).getVisibility());
        // The today banner stays hidden while a past date is shown.
        assertEquals(View.GONE, magnum.findViewById(R.id.todayContainer).getVisibility());
        assertEquals("5511/26", text(page(main, "STC"), R.id.lblDrawNo));
    }

    /** J2: a 5D draw that holds fewer than its three numbers, as while it comes in, keeps the 5D labels at "-". */
    @Test
    public void short5dDrawKeepsThePlaceholders() {
        Clock.at(Calendar.THURSDAY, 10);
        // A TOTO 5D draw one day before the fixed Thursday, with only two numbers.
        new Database(RuntimeEnvironment.getApplication()).insertDraw(new Draw(new Date(new Date().getTime() - 86_400_000L),
                "TOTO", "5611/26", "5d", Arrays.asList("30009", "98453")));
        View toto = page(Host.screen(Host.start(), Main.class), "TOTO");
        assertEquals("-", text(toto, R.id.lbl5d1));
        assertEquals("-", text(toto, R.id.lbl5d2));
    }

    /** J3: next goes to older dates, previous to newer, each hidden at its end; the sheet lists the dates. */
    @Test
    public void datesMoveAndPastDatesSheetLoadsADate() {
        Main main = Host.screen(Host.start(), Main.class);
        View view = main.getView();
        View magnum = page(main, "MAGNUM");
        // On the newest date there is nothing newer, so Previous starts invisible.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btnPre).getVisibility());

        view.findViewById(R.id.btnNext).performClick();
        // Next steps to the next older date, 2026-12-13, and Previous returns to 2026-12-16.
        assertEquals("2026-12-13 (Sun)", text(magnum, R.id.lblDate));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnPre).getVisibility());
        view.findViewById(R.id.btnPre).performClick();
        assertEquals("2026-12-16 (Wed)", text(magnum, R.id.lblDate));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btnPre).getVisibility());

        view.findViewById(R.id.btnPastList).performClick();
        Host.idle();
        assertTrue(main._pastResultSheet.isExpanded());
        ListView list = main._pastResultSheet._pastResult.getListView();
        assertEquals(10, list.getAdapter().getCount());
        // Row 9 is the oldest listed date; picking it loads that date, hides the sheet and hides
        // Next, since no older date is listed.
        list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
        Host.idle();
        assertEquals("2026-11-25 (Wed)", text(magnum, R.id.lblDate));
        assertTrue(main._pastResultSheet.isHidden());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btnNext).getVisibility());
    }

    /** J4: during a draw evening a newly published date is put first and shown as today's; a change on it refreshes the numbers. */
    @Test
    public void liveResultIsShownAndRefreshed() {
        // Saturday 19:00 counts as a draw evening, so the screen listens for today's results.
        Clock.at(Calendar.SATURDAY, 19);
        // Today's date in the screen's format; it names the Firebase node below.
        String today = DateTime.toString(new Date(), Main.DATE_FORMAT);
        // The controller is kept so that `finally` can pause and stop the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        Main main = Host.screen(controller.get(), Main.class);
        Map<String, Object> draw = new HashMap<>();
        draw.put("4d", Arrays.asList("1111", "2222", "3333"));
        Map<String, Object> magnum = new HashMap<>();
        // The draw-number key uses "-" where the page shows "/", so 5412-26 is shown as 5412/26.
        magnum.put("5412-26", draw);
        FirebaseDatabase.getInstance().getReference("results/" + today + "/MAGNUM").setValue(magnum);
        Host.idle();
        try {
            assertEquals(today, main._dates.get(0));
            View page = page(main, "MAGNUM");
            assertEquals(today + " (Sat)", text(page, R.id.lblDate));
            assertEquals(View.VISIBLE, page.findViewById(R.id.todayContainer).getVisibility());
            assertEquals("5412/26", text(page, R.id.lblDrawNo));
            assertEquals(Arrays.asList("1111", "2222", "3333"), cells(page, R.id.gridPrize));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_show_live_result), ShadowToast.getTextOfLatestToast());

            // Writing list index 1 under "4d" replaces only the second prize.
            FirebaseDatabase.getInstance().getReference("results/" + today + "/MAGNUM/5412-26/4d/1").setValue("2929");
            Host.idle();
            assertEquals(Arrays.asList("1111", "2929", "3333"), cells(page, R.id.gridPrize));
            FirebaseDatabase.getInstance().getReference("results/" + today + "/MAGNUM/5412-26/4d/2").setValue("3939");
            Host.idle();
            assertEquals(Arrays.asList("1111", "2929", "3939"), cells(page, R.id.gridPrize));
            // Only the cell changed by the latest write animates: index 2 now, while index 1
            // changed an update earlier.
            assertTrue(cell(page, R.id.gridPrize, 2).getAnimation() != null);
            assertTrue(cell(page, R.id.gridPrize, 1).getAnimation() == null);
        } finally {
            // Stop the activity and delete today's node, so later tests see no live data.
            controller.pause().stop();
            FirebaseDatabase.getInstance().getReference("results/" + today).setValue(null);
        }
    }

    /** J5: the open-result intent opens the page on that company's tab, at start and as a new intent. */
    @Test
    public void openResultIntentSelectsTheCompanyTab() {
        Clock.at(Calendar.THURSDAY, 10);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(MainActivity.INTENT_ACTION_OPEN_RESULT).putExtra(MainActivity.INTENT_EXTRA_OWNER, "TOTO");
        Main main = Host.screen(Host.start(intent), Main.class);
        // The tab that is open must belong to the company named in the intent.
        assertEquals("TOTO", main._pages.get(main._viewPager.getCurrentItem())._company);

        // Deliver the intent again to the first activity, which is already running, now naming
        // SABAH88.
        controller.newIntent(intent.putExtra(MainActivity.INTENT_EXTRA_OWNER, "SABAH88"));
        Host.idle();
        main = Host.screen(controller.get(), Main.class);
        assertEquals("SABAH88", main._pages.get(main._viewPager.getCurrentItem())._company);
    }
}
