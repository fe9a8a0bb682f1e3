/*
 * Stand-in for Google Mobile Ads (play-services-ads): the ad request. It carries nothing, since the
 * stand-in serves blank ads without asking a server.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
