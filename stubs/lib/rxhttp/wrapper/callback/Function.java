// Stand-in for the RxHttp library (not served): the callback type of RxHttp.setOnParamAssembly.
package rxhttp.wrapper.callback;

public interface Function<T, R> {
    R apply(T t) throws Exception;
}
