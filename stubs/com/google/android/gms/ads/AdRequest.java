// Stand-in for the ad service's AdRequest: no ad service is reached from this build.
package com.google.android.gms.ads;

/**
 * An ad request with nothing in it; only Builder().build() is called.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
