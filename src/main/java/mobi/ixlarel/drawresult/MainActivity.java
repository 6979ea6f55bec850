/*
 * Hosts the app's drawer navigation and chooses the first screen on launch. An intent with
 * INTENT_ACTION_OPEN_RESULT opens that company's results page. An empty local database starts a
 * cloud download of the latest dates, and that download then sets up topic subscriptions.
 * Otherwise the default results page opens and the update job is rescheduled if needed. Menu
 * choices swap fragments through openFragment. Most of them are logged as analytics screens; some
 * clear the back stack first so the new page becomes the root. onBackPressed relies on that root
 * to decide between going back, opening the drawer and finishing.
 */
package mobi.ixlarel.drawresult;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import mobi.ixlarel.drawresult.fragment.About;
import mobi.ixlarel.drawresult.fragment.Donation;
import mobi.ixlarel.drawresult.fragment.Main;
import mobi.ixlarel.drawresult.fragment.MyNumbers;
import mobi.ixlarel.drawresult.fragment.Outlets;
import mobi.ixlarel.drawresult.fragment.PredictionIntro;
import mobi.ixlarel.drawresult.fragment.PredictionMain;
import mobi.ixlarel.drawresult.fragment.PredictionPage;
import mobi.ixlarel.drawresult.fragment.PredictionSubs;
import mobi.ixlarel.drawresult.fragment.Preference;
import mobi.ixlarel.drawresult.fragment.Reminders;
import mobi.ixlarel.drawresult.fragment.SearchNumber;
import mobi.ixlarel.library.core.activity.DrawerActivity;
import mobi.ixlarel.library.core.object.Billing;

public class MainActivity extends DrawerActivity {

    /**
     * Hour-glass view; it is visible only while the first download runs.
     */
    LinearLayout _loading;
    public static final String INTENT_ACTION_OPEN_RESULT = "INTENT_ACTION_OPEN_RESULT";
    public static final String INTENT_EXTRA_OWNER = "INTENT_EXTRA_OWNER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receive client data update messages
        FirebaseMessaging.getInstance().subscribeToTopic(Messaging.TOPIC_UPDATE_CLIENT_DATA);

        _loading = findViewById(R.id.loading);

        _loading.setVisibility(View.GONE);

        String action = getIntent().getAction();
        // A notification-style intent takes priority over the empty-database check, so no first
        // download starts on this path.
        if(action != null && action.equals(INTENT_ACTION_OPEN_RESULT)) {
            openResultsPage(getIntent().getStringExtra(INTENT_EXTRA_OWNER));
        }
        else if(new Database(this).isEmpty()) {
            // setup jobs to load results
            Scheduler.scheduleJob(this);

            // show hour glass to tell user content is coming...
            _loading.setVisibility(View.VISIBLE);

            // limitToLast with no explicit ordering orders by key, so with yyyy-MM-dd date keys
            // this fetches the most recent App.TOTAL_INIT_DOWNLOAD_RESULTS dates (currently 10).
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference(CloudDB.DbRef);
            reference.limitToLast(App.TOTAL_INIT_DOWNLOAD_RESULTS).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    CloudDB.extractData(getApplicationContext(), dataSnapshot);

                    // Firebase delivers these callbacks on the main thread, which lets them touch
                    // views directly.
                    openResultsPage(Main.Companies.MAGNUM.name());
                    _loading.setVisibility(View.GONE);

                    // Topic subscriptions are made only after a successful first download. A
                    // cancelled fetch subscribes to nothing and only takes the hour glass away; the
                    // update job scheduled above fills the database later.
                    Messaging.subscribe(getApplicationContext(), "ONCE" + Reminders.FINISH_4D_TOPIC);
                    for(Main.Companies company : Main.Companies.values()) {

                        // Only the three listed companies get start and finish topics; any other
                        // enum value gets no per-company subscription.
                        switch (company) {
                            case TOTO:
                            case DAMACAI:
                            case MAGNUM:
                                Messaging.subscribe(getApplicationContext(), company.name() + Reminders.START_4D_TOPIC);
                                Messaging.subscribe(getApplicationContext(), company.name() + Reminders.FINISH_4D_TOPIC);
                                break;
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    _loading.setVisibility(View.GONE);
                }
            });
        }
        else {
            // With data already stored, the default results page shows at once and the scheduler
            // decides whether its job needs registering again.
            openResultsPage(Main.Companies.MAGNUM.name());
            Scheduler.rescheduleIfNeeded(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles the same open-result action when an intent reaches an already created activity
        // instead of a new one.
        String action = intent.getAction();
        if(action != null && action.equals(INTENT_ACTION_OPEN_RESULT)) {
            openResultsPage(intent.getStringExtra(INTENT_EXTRA_OWNER));
        }
    }

    private void openResultsPage(String company) {
        // Clearing the back stack makes the results page the root, which onBackPressed treats as
        // the bottom screen.
        clearBackStack();

        Main main = new Main();
        Bundle args = new Bundle();
        args.putString(Main.ARG_COMPANY, company);
        main.setArguments(args);

        openFragment(main);

        // Runs on every visit to a results page; the share helper decides whether to show its
        // prompt.
        _shareApp.promptWhenNeeded(getString(R.string.share_app_msg));
    }

    @Override
    public boolean onItemSelected(MenuItem item) {
        super.onItemSelected(item);

        int id = item.getItemId();
        if (id == R.id.menu_4d_results) {
            clearBackStack();
            openResultsPage(Main.Companies.MAGNUM.name());
        }
        else if (id == R.id.menu_4d_prediction_small) {
            clearBackStack();

            // PREF_KEY_SHOWN gates the intro. Until it is true, the intro is opened instead of the
            // prediction page; the debug item below resets it to false.
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PredictionIntro.PREF_KEY_SHOWN, false)) {
                openFragment(PredictionMain.newInstance(false), "Prediction (Lite)");
            }
            else {
                // Show intro content first
                openFragment(PredictionIntro.newInstance(false));
            }

        }
        else if (id == R.id.menu_prediction_big) {
            clearBackStack();

            // Either a monthly or a yearly purchase unlocks the big prediction. Without both, the
            // user sees the intro or the subscription page.
            if(!Billing.isPurchased(this, getString(R.string.key_prediction_monthly_sku))
                    && !Billing.isPurchased(this, getString(R.string.key_prediction_yearly_sku))) {

                if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PredictionIntro.PREF_KEY_SHOWN, false)) {
                    openFragment(new PredictionSubs(), "Subscription");
                }
                else {
                    openFragment(PredictionIntro.newInstance(true));
                }
            }
            else {
                openFragment(PredictionMain.newInstance(true), "Prediction (Big)");
            }
        }
        else if (id == R.id.menu_result_reminders) {
            openFragment(new Reminders(), "Reminder");
        }
        else if (id == R.id.menu_outlets) {
            openFragment(new Outlets(), "Outlets");
        }
        else if (id == R.id.menu_my_numbers) {
            openFragment(new MyNumbers(), "My Numbers");
        }
        else if (id == R.id.menu_search_number) {
            openFragment(new SearchNumber(), "Search Number");
        }
        else if (id == R.id.menu_setting) {
            clearBackStack();

            openFragment(new Preference(), "Setting");
        }
        else if (id == R.id.menu_share_app) {
            _shareApp.start();
        }
        else if (id == R.id.menu_rating) {
            Common.openPlayStore(this);
        }
        else if(id == R.id.menu_fb_page) {
            Common.openFacebook(this);
        }
        else if (id == R.id.menu_donation) {
            openFragment(new Donation(), "Donation");
        }
        else if (id == R.id.menu_about) {
            openFragment(new About(), "About");
        }
        else if (id == R.id.menu_result_refresh) {
            // clear local results and reload them all from the cloud
            final Database db = new Database(this);
            // Tables are emptied once the whole tree has arrived, so a failed fetch keeps the
            // local results. Unlike the first start, every date is downloaded.

            DatabaseReference reference = FirebaseDatabase.getInstance().getReference(CloudDB.DbRef);
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Runs only after the full tree has arrived. The tables are cleared and
                    // refilled in the same callback, and extractData also updates the last-updated
                    // time.
                    db.clearTables();
                    CloudDB.extractData(getApplicationContext(), dataSnapshot);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
        else if(id == R.id.menu_subscriber) {
            // Adds a test purchase only in debug builds; in release builds this item does nothing.
            if (BuildConfig.DEBUG) {
                Billing.testAdd(this, getString(R.string.key_prediction_monthly_sku));
            }
        }
        else if(id == R.id.menu_subscriber_none) {
            // Unlike the item above, this clears test purchases without checking for a debug
            // build.
            Billing.testClear(this);
        }
        else if(id == R.id.menu_print_draw_result) {
            // Logs the 50 newest draw rows for inspection.
            new Database(this).print(50);
        }
        else if(id == R.id.menu_reminder_notify_toto) {
            Messaging.showNotification(this, 2000, "TOTO result", "test", "TOTO");
        }
        else if(id == R.id.menu_reminder_notify_damacai) {
            Messaging.showNotification(this, 2001, "DAMACAI result", "test", "DAMACAI");
        }
        else if(id == R.id.menu_prediction_intro_show) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(PredictionIntro.PREF_KEY_SHOWN, false)
                    .apply();
        }

        // Every item is reported as handled, including ids that match no branch.
        return true;
    }

    @Override
    public void onBackPressed() {
        // With more than one back-stack entry, back closes any open drawer and returns to the
        // previous fragment. At the root, the first back press opens the drawer and a press while
        // it is open finishes the activity.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if(_drawer.isDrawerOpen(GravityCompat.START)) {
                _drawer.closeDrawers();
            }
            super.onBackPressed();
        }
        else {
            if(_drawer.isDrawerOpen(GravityCompat.START))
                finish();
            else {
                _drawer.openDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public void onFragmentInteraction(Bundle parameters) {
        super.onFragmentInteraction(parameters);

        if(parameters != null) {
            // A fragment asks to move to subscriptions or predictions. The current fragment is
            // popped first, so the new page replaces it rather than stacking on top.
            if(parameters.getBoolean(PredictionSubs.ARGS_SUBS, false)) {
                getSupportFragmentManager().popBackStack();
                openFragment(new PredictionSubs(), "Subscription");
            }
            else if(parameters.getBoolean(PredictionSubs.ARGS_PREDICTION, false)) {
                getSupportFragmentManager().popBackStack();

                // The flag defaults to false when absent, which opens the Lite prediction page.
                boolean bigData = parameters.getBoolean(PredictionPage.ARG_BIG_DATA);
                openFragment(PredictionMain.newInstance(bigData), String.format("Prediction (%s)", bigData ? "Big" : "Lite"));
            }
        }
    }

    protected void openFragment(Fragment fragment, String screenName) {
        super.openFragment(fragment);

        // When App.isDebug is set, the fragment still opens but no analytics screen is recorded.
        if (App.isDebug) return;

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, null);
    }
}
