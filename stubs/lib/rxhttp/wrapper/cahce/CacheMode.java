// Stand-in for the RxHttp library (not served): the cache mode that the app passes to RxHttpPlugins.setCache.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    REQUEST_NETWORK_FAILED_READ_CACHE
}
