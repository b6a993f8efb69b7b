/* Stand-in for the ads SDK's banner size (not rebuilt): g is the standard 320 x 50 dp banner. */
package o0;

public final class f_2 {
    public static final f_2 g = new f_2(50);

    final int heightDp;

    private f_2(int heightDp) {
        this.heightDp = heightDp;
    }
}
