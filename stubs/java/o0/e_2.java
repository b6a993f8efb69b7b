/* Stand-in for the ads SDK's banner request (not rebuilt), made by its builder a_2.d(). */
package o0;

public class e_2 {
    public static class a_2 {
        public e_2 d() {
            return new e_2();
        }
    }
}
