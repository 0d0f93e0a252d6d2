// Stand-in for the RxHttp library's generated JSON param (not served): a POST whose body is one JSON object.
package rxhttp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rxhttp.wrapper.param.Method;
import rxhttp.wrapper.param.Param;
import rxhttp.wrapper.parse.SimpleParser;

public class RxHttpJsonParam extends Param<RxHttpJsonParam> implements IRxHttp {
    private static final MediaType JSON = MediaType.get("application/json;charset=UTF-8");
    private final JsonObject body = new JsonObject();
    private boolean gzhDomain;

    RxHttpJsonParam(String url) {
        super(url, Method.POST);
    }

    /** Merges the members of a JSON object into the body. */
    public RxHttpJsonParam addAll(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /** A relative url goes to Api.GzhUrl instead of Api.baseUrl. */
    public RxHttpJsonParam setDomainToBlossomGzhIfAbsent() {
        gzhDomain = true;
        return this;
    }

    /** The call runs on Schedulers.io(); callbacks are not moved to the main thread. */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> RxHttp.execute(this, new SimpleParser<T>(type)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(new Gson().toJson(body), JSON);
    }

    @Override
    public Call newCall() throws IOException {
        return RxHttp.newCall(this, gzhDomain);
    }
}
