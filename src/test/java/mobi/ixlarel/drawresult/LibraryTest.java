/*
 * Robolectric tests that use library features through the running app: share and rating prompts,
 * store and Facebook links, mediated ads with their fallback, the debug-only menu, back and up
 * navigation, notifications and billing. Most tests start MainActivity with Host.start and drive
 * it through drawer items. They then check the intents the shadow activity recorded, shared
 * preferences, or the views themselves. BaseApp.isDebug and the Facebook failure switch are
 * static, so tearDown resets them along with the clock.
 */
package mobi.ixlarel.drawresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.ixlarel.drawresult.fragment.Donation;
import mobi.ixlarel.drawresult.fragment.Main;
import mobi.ixlarel.drawresult.fragment.PredictionIntro;
import mobi.ixlarel.library.ads.Mediation;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.fragment.Logger;
import mobi.ixlarel.library.core.object.Billing;
import mobi.ixlarel.library.core.util.RatingDialog;
import mobi.ixlarel.library.core.util.ShareApp;
import mobi.ixlarel.library.core.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One day in milliseconds: 24 * 3600 * 1000.
     */
    private static final long DAY = 86_400_000L;

    @After
    public void tearDown() {
        Clock.reset();
        BaseApp.isDebug = false;
        com.facebook.ads.AdView.failLoads = false;
    }

    /**
     * Returns the first child the ad slot put into the banner container, or null when none was
     * added.
     */
    private static View ad(View page) {
        return ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
    }

    /**
     * Only the pager's current children count, that is, pages whose views exist, not every page
     * the adapter could make.
     */
    private static List<View> pages(MainActivity activity) {
        List<View> pages = new ArrayList<>();
        ViewGroup pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) pages.add(pager.getChildAt(i));
        return pages;
    }

    private static View page(MainActivity activity, String name) {
        // Throws an AssertionError naming the company when no created page shows it, so a missing
        // page fails with a readable message.
        for (View page : pages(activity)) if (Host.text(page, R.id.lblCompany).equals(name)) return page;
        throw new AssertionError(name);
    }

    private static boolean upArrow(MainActivity activity) {
        // The up arrow is showing when the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // display options.
        return (activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** J16: the share item and the prompt start the share dialog; a completed share stops the prompts. */
    @Test
    public void shareStartsTheDialogAndASuccessStopsThePrompt() {
        // A share date 15 days old makes the next start show the share snackbar. The later 13-day
        // value makes it stay hidden.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(ShareApp.PREF_KEY_SHARE_APP_DATE, new Date().getTime() - 15 * DAY).apply();
        MainActivity activity = Host.start();
        ShadowActivity shadow = shadowOf(activity);
        View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.share_app_msg), ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The snackbar action starts a chooser for a result with ShareApp.REQ_CODE, so the outcome
        // comes back through the activity's result callback.
        action.performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(ShareApp.REQ_CODE, started.requestCode);
        String text = ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://drawresult.web.app/share_app?title=4D%20Draw%20Result&desc="));

        Host.menu(activity, R.id.menu_share_app);
        started = shadow.getNextStartedActivityForResult();
        // A cancelled share leaves the stored date below Long.MAX_VALUE. Only RESULT_OK writes
        // MAX_VALUE, which puts every later prompt out of reach.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong(ShareApp.PREF_KEY_SHARE_APP_DATE, 0) < Long.MAX_VALUE);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Long.MAX_VALUE, PreferenceManager.getDefaultSharedPreferences(context).getLong(ShareApp.PREF_KEY_SHARE_APP_DATE, 0));

        // inside the interval no prompt shows
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(ShareApp.PREF_KEY_SHARE_APP_DATE, new Date().getTime() - 13 * DAY).apply();
        // The fresh start reads the 13-day-old date, which is inside the interval, so no snackbar
        // view exists at all.
        assertNull(Host.start().findViewById(com.google.android.material.R.id.snackbar_text));
    }

    /** J17: rate and Facebook page open their pages. */
    @Test
    public void rateAndFacebookOpenTheirPages() {
        MainActivity activity = Host.start();
        Host.menu(activity, R.id.menu_rating);
        // The rating item opens the market URI built from the app's package name.
        assertEquals("market://details?id=mobi.ixlarel.drawresult", shadowOf(activity).getNextStartedActivity().getDataString());
        Host.menu(activity, R.id.menu_fb_page);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(activity.getString(R.string.facebook_page_url), facebook.getDataString());
    }

    /** J19: each page shows the ad of the highest cpm under mediation; a failed mediated load falls back to the direct ids. */
    @Test
    public void pagesShowMediatedAdsAndFallBack() {
        // Audience Network and Mediation are already set up by the application, before any
        // activity starts.
        assertTrue(AudienceNetworkAds.isInitialized(context));
        assertNotNull(Mediation.get());
        MainActivity activity = Host.start();
        // Under mediation the Magnum page gets an AdMob banner whose unit id comes from the
        // mediation data.
        com.google.android.gms.ads.AdView banner = (com.google.android.gms.ads.AdView) ad(page(activity, "Magnum 4D"));
        assertEquals("ca-app-pub-3940256099942544/6300978111", banner.getAdUnitId());
        assertEquals("Ad", banner.getText().toString());
        // Sports Toto's ad sits inside its resultOthers section, so the lookup starts from that
        // view.
        assertTrue(ad(page(activity, "Sports Toto").findViewById(R.id.resultOthers)) instanceof com.google.android.gms.ads.AdView);
        assertEquals("100000000000000_700000000000000", ((com.facebook.ads.AdView) ad(page(activity, "STC 4D"))).getPlacementId());

        // With Facebook loads failing, the STC box hits onMediationFailure and falls back to the
        // AdMob box id from resources.
        com.facebook.ads.AdView.failLoads = true;
        activity = Host.start();
        com.google.android.gms.ads.AdView box = (com.google.android.gms.ads.AdView) ad(page(activity, "STC 4D"));
        assertEquals(activity.getString(R.string.key_admob_box_id), box.getAdUnitId());

        // a whole-number cpm comes back as a Long and is compared as well
        DatabaseReference cpm = FirebaseDatabase.getInstance().getReference("mediation/ixlarel/drawresult/fb/banner/600000000000000/cpm");
        // Raising this Facebook placement's cpm above the others makes Mediation pick it for the
        // Magnum banner once init re-reads the tree.
        cpm.setValue(3);
        try {
            Mediation.init(context);
            Host.idle();
            com.facebook.ads.AdView.failLoads = false;
            assertEquals("100000000000000_600000000000000", ((com.facebook.ads.AdView) ad(page(Host.start(), "Magnum 4D"))).getPlacementId());
        } finally {
            // The original value is restored even if an assertion fails, so the raised cpm doesn't
            // carry over into other tests.
            cpm.setValue(0.8);
        }
    }

    /** J20: the test menu shows in debuggable builds only; log viewer, printed draws, intro again, no subscription outside debug. */
    @Test
    public void testMenuInDebuggableBuilds() {
        MainActivity release = Host.start();
        // isDebug is false here, so the log item stays hidden.
        assertFalse(((NavigationView) release.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_log).isVisible());

        // The menu reads the flag when the activity builds it, which is why the flag is set before
        // the next start.
        BaseApp.isDebug = true;
        MainActivity activity = Host.start();
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_log).isVisible());
        // Printing the draws writes them to the log that the viewer below displays.
        Host.menu(activity, R.id.menu_print_draw_result);
        Host.menu(activity, R.id.menu_log);
        Logger logger = Host.screen(activity, Logger.class);
        // Main stays added under the logger, so the logger is pushed on top rather than replacing
        // it.
        assertTrue(Host.screen(activity, Main.class).isAdded());
        Host.idle();
        assertTrue(Host.text(logger.getView(), R.id.lblLog).contains("2026-12-16, MAGNUM, 5411/26, 4d"));
        // the log refreshes only while it is shown: hidden under another screen and after it is gone, nothing more runs
        Host.menu(activity, R.id.menu_donation);
        // Duration.ZERO here means nothing is scheduled on the main looper. The log's periodic
        // refresh has therefore stopped while another screen covers it.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        activity.onBackPressed();
        Host.idle();
        Host.menu(activity, R.id.menu_4d_results);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PredictionIntro.PREF_KEY_SHOWN, true).apply();
        Host.menu(activity, R.id.menu_prediction_intro_show);
        // The intro item clears the shown flag, so the intro appears again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PredictionIntro.PREF_KEY_SHOWN, true));
        Host.menu(activity, R.id.menu_subscriber);
        // The subscriber item leaves the monthly sku unpurchased.
        assertFalse(Billing.isPurchased(context, activity.getString(R.string.key_prediction_monthly_sku)));
    }

    /** Runs the drawer's slide, which the host moves a frame at a time as drawing would. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms is about one second, enough for the slide to settle. computeScroll
        // moves the drawer one step per frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** J21: back and up follow the back stack: pop, open the drawer at the root, finish with it open. */
    @Test
    public void backAndUpFollowTheBackStack() {
        MainActivity activity = Host.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Host.menu(activity, R.id.menu_donation);
        // Two entries: the root screen and the donation screen.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(upArrow(activity));
        // The toolbar's image button is the up arrow. Clicking it pops exactly one entry.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        Host.idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(upArrow(activity));

        Host.menu(activity, R.id.menu_donation);
        // Opening without animation makes the drawer open at once. The following back only closes
        // the drawer and leaves the stack alone.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        Host.idle();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer closed, back pops the donation screen.
        activity.onBackPressed();
        Host.idle();
        assertNull(Host.screen(activity, Donation.class));

        // At the root, the first back opens the drawer instead of finishing. A second back, with
        // the drawer open, finishes the activity.
        activity.onBackPressed();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** J21: the rating dialog skips the first use, then asks in two steps and opens the store page. */
    @Test
    public void ratingDialogAsksInTwoSteps() {
        MainActivity activity = Host.start();
        // Neither call shows anything: the first use is skipped.
        assertFalse(RatingDialog.startWhenNeeded(activity));
        assertFalse(RatingDialog.startWhenNeeded(activity));
        // A stored date eight days old makes the dialog due.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(RatingDialog.PREF_KEY_RATING_DIALOG_DATE, new Date().getTime() - 8 * DAY).apply();
        assertTrue(RatingDialog.startWhenNeeded(activity));
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first positive click turns the dialog into its second step and relabels the same
        // button. The second click opens the store and stores Long.MAX_VALUE, so the dialog never
        // asks again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.rating_dialog_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The store intent is started on the application context, so it is read from the
        // application's shadow.
        assertEquals("market://details?id=mobi.ixlarel.drawresult", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(Long.MAX_VALUE, PreferenceManager.getDefaultSharedPreferences(context).getLong(RatingDialog.PREF_KEY_RATING_DIALOG_DATE, 0));
    }

    /** J21: Utils.showNotification posts; Billing purchase is refused unpaid and consumeAdsFree consumes a held item once. */
    @Test
    public void notificationAndBillingCalls() {
        Utils.showNotification(context, 42, "title", "text");
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
        assertEquals("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        MainActivity activity = Host.start();
        List<Boolean> answers = new ArrayList<>();
        // A purchase without payment answers false.
        Billing.purchase(activity, "ads_free", answers::add);
        Host.idle();
        assertEquals(List.of(false), answers);
        assertFalse(Billing.isPurchased(context, "ads_free"));

        // grantForTest puts ads_free among the billing client's held in-app items.
        BillingClient.grantForTest(context, BillingClient.SkuType.INAPP, "ads_free");
        Billing.consumeAdsFree(context, "ads_free", answers::add);
        Host.idle();
        Billing.consumeAdsFree(context, "ads_free", answers::add);
        Host.idle();
        // Two consume calls add only one answer, true, after the purchase's false: the held item
        // is consumed once.
        assertEquals(List.of(false, true), answers);
    }
}
