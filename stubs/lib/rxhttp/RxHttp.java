// Stand-in for the RxHttp library's generated RxHttp class (not served): real HTTP over OkHttp.
package rxhttp;

import com.renvarix.blossom.constant.Api;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import rxhttp.wrapper.callback.Function;
import rxhttp.wrapper.param.Param;
import rxhttp.wrapper.parse.Parser;

public class RxHttp {
    private static OkHttpClient client = new OkHttpClient();
    private static Function<Param<?>, Param<?>> onParamAssembly;

    private RxHttp() {
    }

    /** Keeps the client for every request. */
    public static void init(OkHttpClient okHttpClient, boolean debug) {
        client = okHttpClient;
    }

    /** The hook is applied to every param before it is sent. */
    public static void setOnParamAssembly(Function<Param<?>, Param<?>> onParamAssembly) {
        RxHttp.onParamAssembly = onParamAssembly;
    }

    /** POST with a JSON object as body. */
    public static RxHttpJsonParam postJson(String url, Object... formatArgs) {
        return new RxHttpJsonParam(format(url, formatArgs));
    }

    /** POST as multipart/form-data. */
    public static RxHttpFormParam postForm(String url, Object... formatArgs) {
        return new RxHttpFormParam(format(url, formatArgs));
    }

    private static String format(String url, Object... formatArgs) {
        return formatArgs == null || formatArgs.length == 0 ? url : String.format(url, formatArgs);
    }

    /** Applies the assembly hook and makes the call; a relative url goes to Api.GzhUrl or Api.baseUrl. */
    static Call newCall(Param<?> param, boolean gzhDomain) throws IOException {
        Param<?> p = param;
        if (onParamAssembly != null) {
            try {
                p = onParamAssembly.apply(param);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        String url = p.getUrl();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String domain = gzhDomain ? Api.GzhUrl : Api.baseUrl;
            if (domain.endsWith("/")) domain = domain.substring(0, domain.length() - 1);
            url = domain + (url.startsWith("/") ? url : "/" + url);
        }
        return client.newCall(p.buildRequest(url));
    }

    /** Runs the call on the calling thread; a non-2xx reply is an IOException. */
    static <T> T execute(IRxHttp http, Parser<T> parser) throws IOException {
        try (Response response = http.newCall().execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message()
                        + " for " + response.request().url());
            }
            return parser.onParse(response);
        }
    }
}
