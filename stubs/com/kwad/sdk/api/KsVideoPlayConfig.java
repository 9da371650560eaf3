package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's play settings; the plain ads play nothing.
 */
public class KsVideoPlayConfig {

    public static class Builder {
        private final KsVideoPlayConfig config = new KsVideoPlayConfig();

        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return config;
        }
    }
}
