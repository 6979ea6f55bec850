/*
 * Tests of the prediction screens. They cover the one-time intro, the Lite prediction with a tab
 * per company, the progress animation during the draw window, and the Big prediction, which a
 * subscription unlocks. `storeDraws` seeds the database with the same eight numbers for three
 * companies on each date, so every tab must show the same digit statistics. `continueIntro` is for
 * a first visit through the intro, and `openPrediction` for later visits. Each test fixes the
 * clock, and `tearDown` resets it.
 */
package mobi.ixlarel.drawresult.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import mobi.ixlarel.drawresult.Clock;
import mobi.ixlarel.drawresult.Database;
import mobi.ixlarel.drawresult.Host;
import mobi.ixlarel.drawresult.MainActivity;
import mobi.ixlarel.drawresult.R;
import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.drawresult.object.Gif;
import mobi.ixlarel.library.core.object.Billing;

@RunWith(RobolectricTestRunner.class)
public class PredictionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Clock.reset();
    }

    /**
     * Draws, newer than the store's, whose digits are counted 1:1, 3:3, 6:4, 0:5, 5:6, 4:9 a date ("----" skipped); doubles
     * 0:1, 5:2, 4:3 when only the first run of a number counts; the first three prizes make 0 the
     * top digit.
     */
    private void storeDraws(int dates) {
        // Dates run from 1 January 2030 onward; each one gets a MAGNUM, a DAMACAI and a TOTO 4D
        // draw with identical numbers.
        Database db = new Database(context);
        for (int day = 1; day <= dates; day++)
            for (String company : new String[]{"MAGNUM", "DAMACAI", "TOTO"})
                db.insertDraw(new Draw(new GregorianCalendar(2030, 0, day).getTime(), company, day + "/26", "4d",
                        Arrays.asList("4444", "4400", "0444", "0055", "5566", "1553", "3636", "----")));
    }

    /**
     * Collects a grid's adapter items as strings, so their order can be compared with a list.
     */
    private static List<String> items(View page, int gridId) {
        GridView grid = page.findViewById(gridId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) items.add(grid.getAdapter().getItem(i).toString());
        return items;
    }

    /**
     * Passes the intro and idles, so the screen that follows it is in place before the caller
     * looks it up.
     */
    private static void continueIntro(MainActivity activity, int itemId) {
        Host.menu(activity, itemId);
        Host.screen(activity, PredictionIntro.class).getView().findViewById(R.id.btnContinue).performClick();
        Host.idle();
    }

    /**
     * Returns whatever `Host.screen` finds for `PredictionMain`, with no intro step, so callers
     * must already have passed the intro.
     */
    private static PredictionMain openPrediction(MainActivity activity, int itemId) {
        Host.menu(activity, itemId);
        return Host.screen(activity, PredictionMain.class);
    }

    /** J12: the intro first, then a tab per company with the coldest digits, rarest doubles and top digit; help sheet. */
    @Test
    public void litePredictionAfterTheIntro() {
        // Monday 20:00 lies outside the draw window, so real prediction pages are built instead of
        // progress pages.
        Clock.at(Calendar.MONDAY, 20);
        storeDraws(6);
        MainActivity activity = Host.start();
        continueIntro(activity, R.id.menu_4d_prediction_small);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PredictionIntro.PREF_KEY_SHOWN, false));
        PredictionMain prediction = Host.screen(activity, PredictionMain.class);
        assertEquals("Prediction (Lite)", activity.getSupportActionBar().getTitle());
        assertEquals(3, prediction._tabLayout.getTabCount());
        for (int i = 0; i < 3; i++) {
            PredictionPage page = (PredictionPage) prediction._pages.get(i);
            // Six stored dates give a total of 5 draws here; in the Big test, twelve dates give
            // 10.
            assertEquals(5, page._totalDraws);
            // Coldest digits in ascending order of count: 1 (1), 3 (3), 6 (4), 0 (5), 5 (6); 4 (9)
            // falls outside the five.
            assertEquals(Arrays.asList("1", "3", "6", "0", "5"), items(page.getView(), R.id.gridTop5));
            // The two rarest doubles are 0 (1) and 5 (2); 4, with 3, is dropped.
            assertEquals(Arrays.asList("0", "5"), items(page.getView(), R.id.gridDouble));
            assertEquals(R.drawable.ball_0, shadowOf(((ImageView) page.getView().findViewById(R.id.imgTopNumber)).getDrawable()).getCreatedFromResId());
        }

        Host.idle();
        // The help sheet starts collapsed, `btnMain` expands it, and Back collapses it again.
        assertTrue(prediction._helpSheet.isCollapsed());
        prediction.getView().findViewById(R.id.btnMain).performClick();
        Host.idle();
        assertTrue(prediction._helpSheet.isExpanded());
        prediction.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertTrue(prediction._helpSheet.isCollapsed());

        // a later visit opens the prediction directly
        assertNotNull(openPrediction(activity, R.id.menu_4d_prediction_small));
    }

    /** J12: during the draw window every tab shows the progress animation. */
    @Test
    public void drawWindowShowsProgress() {
        // Wednesday 19:00 is inside the window; the checks below show that Wednesday 21:00 and
        // Thursday 19:00 are outside it, and Tuesday 20:00 is inside it.
        Clock.at(Calendar.WEDNESDAY, 19);
        assertTrue(PredictionProgress.predictionInProgress());
        storeDraws(6);
        // Setting the intro flag directly makes the menu open `PredictionMain` straight away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PredictionIntro.PREF_KEY_SHOWN, true).apply();
        PredictionMain prediction = openPrediction(Host.start(), R.id.menu_4d_prediction_small);
        for (int i = 0; i < 3; i++) {
            assertTrue(prediction._pages.get(i) instanceof PredictionProgress);
            assertTrue(((android.view.ViewGroup) prediction._pages.get(i).getView()).getChildAt(0) instanceof Gif);
        }
        // The help sheet is hidden entirely while the progress pages show.
        assertTrue(prediction._helpSheet.isHidden());

        Clock.at(Calendar.WEDNESDAY, 21);
        assertFalse(PredictionProgress.predictionInProgress());
        Clock.at(Calendar.THURSDAY, 19);
        assertFalse(PredictionProgress.predictionInProgress());
        Clock.at(Calendar.TUESDAY, 20);
        assertTrue(PredictionProgress.predictionInProgress());
    }

    /** J13: without a subscription the big item leads to the subscription page, which opens nothing unpaid; a granted one opens it. */
    @Test
    public void bigPredictionNeedsASubscription() {
        Clock.at(Calendar.MONDAY, 10);
        storeDraws(12);
        MainActivity activity = Host.start();
        continueIntro(activity, R.id.menu_prediction_big);
        PredictionSubs subs = Host.screen(activity, PredictionSubs.class);
        // Tapping both plans with no purchase must leave the subscription page resumed and open no
        // prediction.
        subs.getView().findViewById(R.id.btnMonthly).performClick();
        subs.getView().findViewById(R.id.btnYearly).performClick();
        Host.idle();
        assertTrue(Host.screen(activity, PredictionSubs.class).isResumed());
        assertTrue(Host.screen(activity, PredictionMain.class) == null);

        // Grant the yearly subscription in the billing client, then reload purchases so `Billing`
        // sees it.
        BillingClient.grantForTest(context, BillingClient.SkuType.SUBS, activity.getString(R.string.key_prediction_yearly_sku));
        Billing.loadPurchasedItems(context);
        Host.idle();
        assertTrue(Billing.isPurchased(context, activity.getString(R.string.key_prediction_yearly_sku)));
        PredictionMain prediction = openPrediction(activity, R.id.menu_prediction_big);
        assertEquals("Prediction (Big)", activity.getSupportActionBar().getTitle());
        // The second tab's page carries the Da Ma Cai background colour.
        PredictionPage page = (PredictionPage) prediction._pages.get(1);
        assertEquals(10, page._totalDraws);
        assertEquals(activity.getColor(R.color.prediction_damacai_bg), ((ColorDrawable) page.getView().getBackground()).getColor());
        // The window has `FLAG_SECURE` set while the Big prediction shows.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // The subscriber-none menu item withdraws the purchase again.
        Host.menu(activity, R.id.menu_subscriber_none);
        assertFalse(Billing.isPurchased(context, activity.getString(R.string.key_prediction_yearly_sku)));
    }
}
