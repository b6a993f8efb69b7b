/*
 * Stand-in for the ads SDK's full-screen (interstitial) ad (not rebuilt): a load succeeds at once,
 * show() closes the ad at once.
 */
package ads;

import android.content.Context;

public class FullScreenAd {
    private AdEventListener listener;
    private boolean loaded;

    public FullScreenAd(Context context) {
    }

    public void setUnitId(String unitId) {
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    public void load(LoadRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onLoaded();
        }
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onClosed();
        }
    }
}
