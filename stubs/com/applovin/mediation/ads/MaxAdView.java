/*
 * Stand-in for the AppLovin ad SDK, which is not served here (an ad service): only the members this
 * app calls. Initialising reports success; no ad is ever served.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Loads nothing: no ad is served. */
    public void loadAd() {
    }
}
