package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view. The ad service is not part of this project and is
 * not rebuilt: this empty view inflates from a layout, takes no space and shows no ad.
 */
public class AdView extends FrameLayout {

    /**
     * Ad attributes in attrs go unread, unlike the library.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepts the request and loads nothing. */
    public void loadAd(AdRequest adRequest) {
    }
}
