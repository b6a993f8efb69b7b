/* Stand-in for the ads SDK's banner size (not rebuilt): BANNER is the standard 320 x 50 dp banner. */
package ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
