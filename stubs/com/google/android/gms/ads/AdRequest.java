/*
 * Stand-in for the ad service's request (an ad service is not rebuilt here): it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder a(boolean flag) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
