// Stand-in for the RxHttp library (not served): a parser that knows its target type and decodes with Gson.
package rxhttp.wrapper.parse

import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Response

abstract class AbstractParser<T> : Parser<T> {
    @JvmField
    protected var mType: Type

    /** Takes T from the subclass's generic superclass, e.g. `class X : SimpleParser<Bean>()`. */
    protected constructor() {
        var type: Type? = javaClass.genericSuperclass
        var cls: Class<*> = javaClass
        while (type !is ParameterizedType) {
            cls = cls.superclass ?: throw IllegalStateException("No type argument for ${javaClass.name}")
            type = cls.genericSuperclass
        }
        mType = type.actualTypeArguments[0]
    }

    constructor(type: Type) {
        mType = type
    }

    /** Decodes the reply body as the given type with Gson; an empty body is an IOException. */
    fun <R> convert(response: Response, type: Type): R {
        val body = response.body?.string() ?: throw IOException("Empty body from ${response.request.url}")
        return Gson().fromJson<R>(body, type) ?: throw IOException("Empty body from ${response.request.url}")
    }
}
