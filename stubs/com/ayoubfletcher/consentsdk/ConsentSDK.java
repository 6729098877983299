package com.ayoubfletcher.consentsdk;

import android.content.Context;

/**
 * Stand-in for the consent SDK, which no registry here serves: it keeps the privacy policy address
 * and the publisher id that its Builder is given, and asks the user nothing.
 */
public class ConsentSDK {

    private final String privacyPolicy;
    private final String publisherId;

    private ConsentSDK(String privacyPolicy, String publisherId) {
        this.privacyPolicy = privacyPolicy;
        this.publisherId = publisherId;
    }

    public static class Builder {

        private String privacyPolicy;
        private String publisherId;

        public Builder(Context context) {
        }

        public Builder addPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(privacyPolicy, publisherId);
        }
    }
}
