/*
 * Stand-in for the ads SDK's banner view (not rebuilt): a load shows a plain "Ad" strip at once, a
 * click on it calls the listener's J(); a() destroys it, c() pauses and d() resumes it.
 */
package o0;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class h_2 extends TextView {
    private c_2 listener;

    public h_2(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (listener != null) {
                listener.J();
            }
        });
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdSize(f_2 size) {
        setHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    public void b(e_2 request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
    }

    public void a() {
        listener = null;
        setText("");
    }

    public void c() {
        setEnabled(false);
    }

    public void d() {
        setEnabled(true);
    }
}
