/* Stand-in for Firebase JobDispatcher's Job and its builder: the settings the Scheduler gives. */
package com.firebase.jobdispatcher;

public class Job implements JobParameters {
    public final int lifetime;
    public final Class<? extends JobService> service;
    public final boolean replaceCurrent, recurring;
    public final JobTrigger trigger;
    public final RetryStrategy retryStrategy;
    public final int[] constraints;
    private final String _tag;

    private Job(Builder b) {
        lifetime = b.lifetime;
        service = b.service;
        _tag = b.tag;
        replaceCurrent = b.replaceCurrent;
        recurring = b.recurring;
        trigger = b.trigger;
        retryStrategy = b.retryStrategy;
        constraints = b.constraints;
    }

    @Override
    public String getTag() {
        return _tag;
    }

    public static class Builder {
        int lifetime;
        Class<? extends JobService> service;
        String tag;
        boolean replaceCurrent, recurring;
        JobTrigger trigger;
        RetryStrategy retryStrategy;
        int[] constraints;

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        /**
         * This builds with no checks, unlike Firebase JobDispatcher, whose builder validates the
         * job, for example a missing tag or service, and throws when it is invalid.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
