/* Stand-in for FirebaseOptions: the settings a named FirebaseApp is made with. */
package com.google.firebase;

public class FirebaseOptions {
    final String apiKey, applicationId, databaseUrl;

    private FirebaseOptions(Builder builder) {
        apiKey = builder.apiKey;
        applicationId = builder.applicationId;
        databaseUrl = builder.databaseUrl;
    }

    public static class Builder {
        String apiKey, applicationId, databaseUrl;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        /**
         * Builds without checks, whereas Firebase's build throws when no application ID is set.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
