/*
 * Stand-in for Firebase JobDispatcher (FirebaseJobDispatcher): schedule keeps the job by tag,
 * replacing the current one, and answers success; cancel and cancelAll drop them. A run starts a
 * scheduled job as the device's scheduler would, through scheduled(tag).
 */
package com.firebase.jobdispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    private static final Map<String, Job> _jobs = new LinkedHashMap<>();

    public FirebaseJobDispatcher(Driver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        synchronized (_jobs) {
            _jobs.put(job.getTag(), job);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    public int cancel(String tag) {
        synchronized (_jobs) {
            _jobs.remove(tag);
        }
        return 0;
    }

    public int cancelAll() {
        synchronized (_jobs) {
            _jobs.clear();
        }
        return 0;
    }

    /** The scheduled job with this tag, or null: what the device's scheduler would start. */
    public static Job scheduled(String tag) {
        synchronized (_jobs) {
            return _jobs.get(tag);
        }
    }
}
