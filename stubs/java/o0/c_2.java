/* Stand-in for the ads SDK's banner listener (not rebuilt): J() is called on a click. */
package o0;

public abstract class c_2 {
    public void J() {
    }
}
