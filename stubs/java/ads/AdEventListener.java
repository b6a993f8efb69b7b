/* Stand-in for the ads SDK (not rebuilt): the listener of an ad's events. */
package ads;

public abstract class AdEventListener {
    public void onLoaded() {
    }

    public void onClosed() {
    }

    public void onFailedToLoad(int errorCode) {
    }

    public void onClicked() {
    }
}
