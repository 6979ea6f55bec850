/*
 * Runs a recurring background job through Firebase JobDispatcher that refreshes the last five
 * result entries from the Realtime Database into the local store. scheduleJob registers the job
 * under one tag. The dispatcher later calls onStartJob, which moves the work onto a new thread and
 * ends the job through jobFinished once the one-shot query answers. rescheduleIfNeeded registers
 * the job again when the stored last-update time is more than six hours old.
 */
package mobi.ixlarel.drawresult;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static mobi.ixlarel.library.core.util.Utils.log;

public class Scheduler extends JobService {
    /**
     * Holds the last update time in epoch milliseconds, compared against Date.getTime in
     * rescheduleIfNeeded; a missing value reads as 0.
     */
    static final String PREF_KEY_LAST_UPDATED                    = "PREF_KEY_LAST_UPDATED";

    /**
     * With setReplaceCurrent(true), scheduling again under this tag replaces the existing job
     * instead of adding a second one.
     */
    static final String tag = "UpdateResults";

    public static void scheduleJob(Context context) {
        // Each run falls between 10800 s (3 h) and 11100 s (3 h 5 min) after the job is scheduled,
        // and the window repeats because the job recurs.
        int startWindow = (int) TimeUnit.HOURS.toSeconds(3);
        int endWindow = (int) TimeUnit.MINUTES.toSeconds(5) + startWindow;

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job serviceJob = dispatcher.newJobBuilder()
                .setLifetime(Lifetime.FOREVER)
                .setService(Scheduler.class)
                .setTag(tag)
                .setReplaceCurrent(true)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(startWindow, endWindow))
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();

        int result = dispatcher.schedule(serviceJob);
        if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
            log("scheduleJob", "Error!");
        } else {
            log("scheduleJob", "Success");
        }
    }

    public static void cancelJob(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.cancelAll();
        dispatcher.cancel(tag);
        log(context);
    }

    /**
     * Returning true keeps the job active after this method returns, until doTask calls
     * jobFinished.
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        log(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                doTask(jobParameters);
            }
        }).start();

        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        log(this);
        return true; // Answers the question: "Should this job be retried?"
    }

    /**
     * Each path ends the job: false after a successful read, and true, which asks for a retry,
     * when the read is cancelled or starting the query throws.
     */
    public void doTask(final JobParameters parameters){
        try {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            DatabaseReference ref = db.getReference(CloudDB.DbRef);

            Query query = ref.limitToLast(5);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    CloudDB.extractData(getApplicationContext(), dataSnapshot);
                    log("doTask", "Data updated!");
                    jobFinished(parameters, false);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    log("doTask", "cancelled: " + databaseError.getMessage());
                    // True asks for a retry of the failed run.
                    jobFinished(parameters, true);
                }
            });
        } catch(Exception e) {
            log("doTask", "exeception: " + e.getMessage());
            jobFinished(parameters, true);
        }
    }

    public static void rescheduleIfNeeded(Context context){
        long lastUpdated = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(Scheduler.PREF_KEY_LAST_UPDATED, 0);
        // The hours are truncated, so 6 h 59 min gives 6 and does not reschedule, while 7 h gives
        // 7 and does. With no stored time, lastUpdated is 0, the gap is the whole epoch time, and
        // the job is scheduled.
        int diffHours = (int)((new Date().getTime() - lastUpdated) / (1000 * 60 * 60));
        if (diffHours > 6){
            scheduleJob(context);
        }
    }
}
