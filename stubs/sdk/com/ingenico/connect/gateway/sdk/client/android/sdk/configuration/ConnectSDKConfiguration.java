// Stand-in for the Ingenico Connect SDK's configuration, which can't be had here; see ConnectSDK.
package com.ingenico.connect.gateway.sdk.client.android.sdk.configuration;

import android.content.Context;

public class ConnectSDKConfiguration {

    private final SessionConfiguration sessionConfiguration;
    private final Context applicationContext;
    private final boolean networkLoggingEnabled;
    private final boolean preLoadImages;
    private final String applicationId;

    /**
     * This stub only stores the builder's values and nothing reads them back, while the real SDK
     * uses its configuration for its sessions and requests.
     */
    private ConnectSDKConfiguration(Builder builder) {
        sessionConfiguration = builder.sessionConfiguration;
        applicationContext = builder.applicationContext;
        networkLoggingEnabled = builder.networkLoggingEnabled;
        preLoadImages = builder.preLoadImages;
        applicationId = builder.applicationId;
    }

    public static class Builder {
        private final SessionConfiguration sessionConfiguration;
        private final Context applicationContext;
        private boolean networkLoggingEnabled;
        private boolean preLoadImages = true;
        private String applicationId;

        public Builder(SessionConfiguration sessionConfiguration, Context applicationContext) {
            this.sessionConfiguration = sessionConfiguration;
            this.applicationContext = applicationContext;
        }

        public Builder enableNetworkLogs(boolean enabled) {
            this.networkLoggingEnabled = enabled;
            return this;
        }

        public Builder preLoadImages(boolean preLoadImages) {
            this.preLoadImages = preLoadImages;
            return this;
        }

        public Builder applicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public ConnectSDKConfiguration build() {
            return new ConnectSDKConfiguration(this);
        }
    }
}
