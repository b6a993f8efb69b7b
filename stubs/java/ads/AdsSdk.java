/* Stand-in for the ads SDK (not rebuilt): its start-up call, which has nothing to set up here. */
package ads;

import android.content.Context;

public final class AdsSdk {
    private AdsSdk() {
    }

    public static void initialize(Context context, String appUnitId) {
    }
}
