// Stand-in for the RxHttp library (not served): a request's url, method, headers and body.
package rxhttp.wrapper.param;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class Param<P extends Param<P>> {
    private final String url;
    private final Method method;
    private final Headers.Builder headers = new Headers.Builder();

    protected Param(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    /** The url as given, absolute or a path relative to the domain. */
    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public P addHeader(String key, String value) {
        headers.add(key, value);
        return (P) this;
    }

    /** The body sent with a POST; built when the request is made (it may read files). */
    protected abstract RequestBody buildRequestBody() throws IOException;

    /** The request for the given absolute url. */
    public Request buildRequest(String absoluteUrl) throws IOException {
        RequestBody body = method.isPost() ? buildRequestBody() : null;
        return new Request.Builder()
                .url(absoluteUrl)
                .headers(headers.build())
                .method(method.name(), body)
                .build();
    }
}
