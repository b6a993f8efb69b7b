/* Stand-in for the ads SDK's native ad (not rebuilt): a load succeeds at once; its headline is a plain label. */
package ads;

import android.content.Context;

public class NativeAd {
    private final String headline;

    public NativeAd(Context context, String unitId) {
        headline = "Ad";
    }

    public String getHeadline() {
        return headline;
    }

    public void load(LoadRequest request, AdEventListener listener) {
        listener.onLoaded();
    }
}
