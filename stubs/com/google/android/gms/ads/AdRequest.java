// Stand-in for the ad service's AdRequest (not served here; an ad service is not rebuilt).
// It holds no data and fetches nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder setRequestAgent(String agent) {
            return this;
        }

        public Builder addTestDevice(String device) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
