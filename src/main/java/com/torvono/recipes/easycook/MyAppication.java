/*
 * Serves as the app's process-wide Application object. It exposes a static instance, builds two
 * service URLs from strings returned by a native library, keeps shared ingredient lists, and
 * controls one full-screen ad. initInterstitialAd creates and loads the ad and attaches a
 * listener. Each showInterstitialAd call counts a request, rechecks adAllowed through
 * refreshAdAllowed, and shows the ad only when shouldShowAd passes; otherwise it calls back at
 * once. Ad clicks are counted in Prefs, and refreshAdAllowed uses that count to switch ads off
 * after three clicks inside the reset interval.
 */
package com.torvono.recipes.easycook;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import ads.AdEventListener;
import ads.AdsSdk;
import ads.FullScreenAd;
import ads.LoadRequest;
import ads.NativeAd;

import api.ApiConfig;

import com.torvono.recipes.easycook.model.AdsModel;
import com.torvono.recipes.easycook.model.Ingredient;

import data.DataHelper;

import java.util.ArrayList;
import java.util.Calendar;

import utils.AppUtils;
import utils.Constants;
import utils.Prefs;

public final class MyAppication extends Application {
    /**
     * Assigned in onCreate, so both getInstance methods return null before the application has
     * been created.
     */
    private static MyAppication instance;
    /**
     * Created once in initInterstitialAd and null until then, which is why every ad method checks
     * it before use.
     */
    private FullScreenAd interstitialAd;
    /**
     * Holds the caller of the latest successful show, so the ad's close event can reach the screen
     * that asked for it.
     */
    private AdCloseListener adCloseListener;
    /**
     * Limits automatic reloads after a load failure to one; showInterstitialAd clears it each time
     * an ad is actually shown.
     */
    private boolean adLoadFailed;
    public static final Companion Companion = new Companion();
    private static final String TAG = MyAppication.class.getSimpleName();

    private boolean adsShowing;
    private AdsModel adsModel;
    private ArrayList<Ingredient> ingredients = new ArrayList<>();

    private ArrayList<Ingredient> selectedIngredients = new ArrayList<>();
    private DataHelper helper;

    public final native String footerID();

    /**
     * Starts true, and onCreate's refreshAdAllowed sets it before the SDK is initialized; clicks
     * can later turn it off.
     */
    private boolean adAllowed = true;

    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private int clickLimit = 5;

    static {
        // Runs when the class loads, before onCreate calls start(), apdung() and the other native
        // methods, so they are bound by then.
        System.loadLibrary("adadss");
    }

    public final native String quangcao();

    public final native String apdung();

    public final native String ghhdfgd();

    public final native String sdfsdfsdg();

    public final native String endlin();

    public final native String ungdung();

    public final native String duoi();

    public final native String start();

    public final native String fullID();

    public final native String nativeID();

    public final native String iphone();

    public static MyAppication getInstance() {
        return instance;
    }

    public final DataHelper getHelper() {
        return this.helper;
    }

    /**
     * Passes only when the device is online, an ad is loaded, at least 3 show requests have built
     * up, 150000 ms have passed since the last show, and ads are allowed. For example, 3 requests
     * with the last show 160000 ms ago passes, but the same case at 149999 ms fails.
     */
    private final boolean shouldShowAd() {
        long currentTimeMillis = System.currentTimeMillis();
        Prefs prefs = Prefs.INSTANCE;

        long elapsed = currentTimeMillis - prefs.getLong(this, prefs.keyLastShownTime());

        if (!AppUtils.INSTANCE.isOnline(this) || this.interstitialAd == null) {
            return false;
        }

        return this.interstitialAd.isLoaded() && prefs.getInt(this, prefs.keyShowRequests()) >= 3 && elapsed >= 150000 && getAdAllowed();
    }

    /**
     * Starts a load only when the ad exists and is neither loading nor loaded, so repeated calls
     * never overlap loads.
     */
    private final void requestAd() {
        FullScreenAd ad = this.interstitialAd;

        if (ad == null || ad.isLoading()) {
            return;
        }

        if (ad.isLoaded()) {
            return;
        }

        LoadRequest request = new LoadRequest.Builder().build();

        ad.load(request);
    }

    public final boolean getAdAllowed() {
        return this.adAllowed;
    }

    public final AdsModel getAdsModel() {
        return this.adsModel;
    }

    public final boolean getAdsShowing() {
        return this.adsShowing;
    }

    public final int getClickLimit() {
        return this.clickLimit;
    }

    public final ArrayList<Ingredient> getIngredients() {
        return this.ingredients;
    }

    public final ArrayList<NativeAd> getNativeAds() {
        return this.nativeAds;
    }

    public final ArrayList<Ingredient> getSelectedIngredients() {
        return this.selectedIngredients;
    }

    /**
     * Does nothing while ads are disallowed. A stored last-shown time of 0 is replaced with the
     * current time, so the 150000 ms gap counts from the first setup. The ad itself is built only
     * on the first call.
     */
    public final void initInterstitialAd(Context context) {
        if (!getAdAllowed()) {
            return;
        }

        Prefs prefs = Prefs.INSTANCE;
        long lastShown = prefs.getLong(this, prefs.keyLastShownTime());

        if (lastShown == 0) {
            prefs.putLong(this, prefs.keyLastShownTime(), System.currentTimeMillis());
        }

        if (this.interstitialAd == null) {
            this.interstitialAd = new FullScreenAd(context);

            String fullId = fullID();

            FullScreenAd ad = this.interstitialAd;
            if (ad != null) {
                ad.setUnitId(fullId);
            }

            FullScreenAd ad2 = this.interstitialAd;
            if (ad2 != null) {
                ad2.setListener(new AdEventListener() {
                    @Override
                    public void onClosed() {
                        super.onClosed();

                        // Tells the waiting screen first and then preloads the next ad, so a later
                        // show can find one ready.
                        if (MyAppication.this.adCloseListener != null) {
                            MyAppication.this.adCloseListener.onAdClosed();
                        }

                        MyAppication.this.requestAd();
                    }

                    @Override
                    public void onFailedToLoad(int errorCode) {
                        super.onFailedToLoad(errorCode);
                        // retry loading only once after a failure
                        if (!MyAppication.this.adLoadFailed) {
                            MyAppication.this.adLoadFailed = true;

                            MyAppication.this.requestAd();
                        }
                    }

                    @Override
                    public void onClicked() {
                        super.onClicked();

                        // Stores the click count and time persistently, then rechecks at once, so
                        // the third click within the interval disables ads immediately.
                        Prefs clickPrefs = Prefs.INSTANCE;
                        int count = clickPrefs.getInt(MyAppication.this, clickPrefs.keyClickCount());

                        clickPrefs.putInt(MyAppication.this, clickPrefs.keyClickCount(), count + 1);
                        clickPrefs.putLong(MyAppication.this, clickPrefs.keyLastClickTime(), Calendar.getInstance().getTimeInMillis());

                        MyAppication.this.refreshAdAllowed();
                    }
                });
            }

            requestAd();
        }
    }

    /**
     * When more time than the reset interval has passed since the last click, the count is zeroed
     * and ads are allowed without looking at the old count. Otherwise a count of 3 or more blocks
     * ads. For example, 3 clicks with the last one 10 seconds ago, and an interval longer than
     * that, sets adAllowed to false.
     */
    public final void refreshAdAllowed() {
        Prefs prefs = Prefs.INSTANCE;
        int count = prefs.getInt(this, prefs.keyClickCount());
        long lastClick = prefs.getLong(this, prefs.keyLastClickTime());
        long timeInMillis = Calendar.getInstance().getTimeInMillis() - lastClick;
        long resetInterval = Constants.INSTANCE.getClickResetInterval();

        if (timeInMillis > resetInterval) {
            prefs.putInt(this, prefs.keyClickCount(), 0);
        } else if (count >= 3) {
            this.adAllowed = false;
            return;
        }

        this.adAllowed = true;
    }

    /** A rewarded action may go through an ad: one is loaded and ads are allowed. */
    public final boolean isCouldWatchReward() {
        return this.interstitialAd != null && this.interstitialAd.isLoaded() && getAdAllowed();
    }

    public final void setAdAllowed(boolean adAllowed) {
        this.adAllowed = adAllowed;
    }

    public final void setAdsModel(AdsModel adsModel) {
        this.adsModel = adsModel;
    }

    public final void setAdsShowing(boolean adsShowing) {
        this.adsShowing = adsShowing;
    }

    public final void setClickLimit(int clickLimit) {
        this.clickLimit = clickLimit;
    }

    public final void setSelectedIngredients(ArrayList<Ingredient> selectedIngredients) {
        this.selectedIngredients = selectedIngredients;
    }



    /**
     * The caller always gets a callback. If no ad is shown, onAdClosed fires right away. If an ad
     * is shown, onAdShown fires now and onAdClosed fires later from the ad listener. The request
     * counter rises before the check, so with other conditions met the third call is the first
     * that can show.
     */
    public final void showInterstitialAd(AdCloseListener adCloseListener) {
        Prefs prefs = Prefs.INSTANCE;
        int count = prefs.getInt(this, prefs.keyShowRequests());

        prefs.putInt(this, prefs.keyShowRequests(), count + 1);
        refreshAdAllowed();

        if (!shouldShowAd()) {
            // Uses the skipped show to make sure an ad is loading for a later request.
            requestAd();
            adCloseListener.onAdClosed();

            return;
        }

        // Gives failures after this show a fresh single retry.
        this.adLoadFailed = false;
        this.adCloseListener = adCloseListener;

        FullScreenAd ad = this.interstitialAd;
        if (ad != null) {
            ad.show();
        }

        adCloseListener.onAdShown();
        // Resets the request count and the show time together, so the next ad needs 3 new requests
        // and another 150000 ms.
        prefs.putInt(this, prefs.keyShowRequests(), 0);
        prefs.putLong(this, prefs.keyLastShownTime(), System.currentTimeMillis());
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only reads the static field, which was set in onCreate.
         */
        public final synchronized MyAppication getInstance() {
            return MyAppication.instance;
        }
    }

    /**
     * Implemented by callers of showInterstitialAd; onAdClosed is also how the caller continues
     * when no ad is shown.
     */
    public interface AdCloseListener {
        void onAdClosed();

        void onAdShown();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any other setup, so code reached from the steps below can already use
        // getInstance.
        instance = this;

        Context applicationContext = getApplicationContext();

        this.helper = new DataHelper(applicationContext);
        ApiConfig apiConfig = ApiConfig.INSTANCE;

        Constants constants = Constants.INSTANCE;

        AppUtils appUtils = AppUtils.INSTANCE;

        // service addresses are assembled from parts supplied by the native library
        apiConfig.setPrimaryUrl(start() + constants.getSeparator() + constants.getSeparator() + apdung() + "." + apiConfig.formatPrimary(appUtils.decode(ghhdfgd())) + "." + duoi() + constants.getSeparator());
        // Built the same way as the primary URL, but with formatSecondary, sdfsdfsdg() and
        // endlin() in place of formatPrimary, ghhdfgd() and duoi().
        apiConfig.setSecondaryUrl(start() + constants.getSeparator() + constants.getSeparator() + apdung() + "." + apiConfig.formatSecondary(appUtils.decode(sdfsdfsdg())) + "." + endlin() + constants.getSeparator());

        Prefs prefs = Prefs.INSTANCE;

        CharSequence storedUrl = prefs.getString(this, prefs.keyUrl());

        // Writes the default only when nothing is stored, so a URL saved earlier is kept across
        // restarts.
        if (storedUrl == null || storedUrl.length() == 0) {
            prefs.putString(this, prefs.keyUrl(), apiConfig.getDefaultUrl());
        }

        // Runs before SDK setup, so clicks within the last reset interval can stop the ads SDK
        // from being initialized at all.
        refreshAdAllowed();

        if (getAdAllowed()) {
            AdsSdk.initialize(this, getString(R.string.app_unit_id));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called right after the base context is attached, so classes in secondary dex files are
        // available before onCreate runs.
        MultiDex.install(this);
    }
}
