/* Stand-in for the ads SDK's native ad (not rebuilt): a load succeeds at once; its headline is a plain label. */
package com.google.android.gms.ads.formats;

import android.content.Context;

import ads.AdEventListener;
import ads.LoadRequest;

public class g_2 {
    private final String headline;

    public g_2(Context context, String unitId) {
        headline = "Ad";
    }

    public String getHeadline() {
        return headline;
    }

    public void load(LoadRequest request, AdEventListener listener) {
        listener.onLoaded();
    }
}
