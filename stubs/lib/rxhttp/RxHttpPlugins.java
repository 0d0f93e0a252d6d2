// Stand-in for the RxHttp library (not served): records the cache settings; no cache is kept, every request goes to the network.
package rxhttp;

import java.io.File;

import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {
    private static File cacheDirectory;
    private static long cacheMaxSize;
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static String[] excludeCacheKeys = new String[0];

    private RxHttpPlugins() {
    }

    /** Recorded only: this stand-in keeps no cache. */
    public static void setCache(File directory, long maxSize, CacheMode mode) {
        cacheDirectory = directory;
        cacheMaxSize = maxSize;
        cacheMode = mode;
    }

    /** Recorded only: this stand-in keeps no cache. */
    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = keys;
    }
}
