/* Stand-in for the ads SDK (not rebuilt): an ad request, which carries nothing here. */
package ads;

public final class LoadRequest {
    public static final class Builder {
        public LoadRequest build() {
            return new LoadRequest();
        }
    }
}
