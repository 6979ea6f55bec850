/*
 * Stand-in for Firebase JobDispatcher's JobService: an android.app.Service that the scheduler
 * starts with onStartJob; jobFinished records how the job ended.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    private JobParameters _finished;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        _finished = job;
    }

    /** The job last finished, or null. */
    public JobParameters finishedJob() {
        return _finished;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
