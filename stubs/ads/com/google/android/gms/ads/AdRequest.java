package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request. It carries nothing: the stand-in AdView shows no ad.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Unlike the library's Builder, only build exists.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
