/*
 * Stand-in for the ads SDK's banner view (not rebuilt): a load shows a plain "Ad" strip at once, a
 * click on it calls the listener's onClicked().
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAd extends TextView {
    private AdEventListener listener;

    public BannerAd(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (listener != null) {
                listener.onClicked();
            }
        });
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdSize(AdSize size) {
        setHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void load(LoadRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
    }

    public void destroy() {
        listener = null;
        setText("");
    }

    public void pause() {
        setEnabled(false);
    }

    public void resume() {
        setEnabled(true);
    }
}
