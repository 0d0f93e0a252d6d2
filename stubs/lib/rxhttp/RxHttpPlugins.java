// Stand-in for the RxHttp library (not served): takes the cache settings; no cache is kept, every request goes to the network.
package rxhttp;

import java.io.File;

import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {
    private RxHttpPlugins() {
    }

    /** Ignored: this stand-in keeps no cache. */
    public static void setCache(File directory, long maxSize, CacheMode mode) {
    }

    /** Ignored: this stand-in keeps no cache. */
    public static void setExcludeCacheKeys(String... keys) {
    }
}
