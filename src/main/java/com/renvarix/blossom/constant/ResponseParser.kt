/*
 * RxHttp parser that decodes the server's Response envelope and returns only its data. A failure
 * code or missing data is turned into a ParseException, so callers receive just the payload or an
 * error.
 */
package com.renvarix.blossom.constant

import java.io.IOException
import java.lang.reflect.Type
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser

/**
 * 通用的解析类
 */
open class ResponseParser<T : Any> : AbstractParser<T?> {
    /**
     * 该构造方法适用于有 泛型 的 Java类
     */
    protected constructor() : super() {}

    /**
     * 该构造方法，适用于任意类型，尤其是Java无泛型类
     * @param type 最终需要解析的Type
     */
    constructor(type: Type) : super(type) {}

    @Throws(IOException::class)
    override fun onParse(response: okhttp3.Response): T? {
        // Builds the type Response<mType>, so the converter decodes the envelope with its data
        // field typed as T.
        val data = convert(response, ParameterizedTypeImpl[Response::class.java, mType]) as Response<T>
        val t = data.data
        // Code 1 is the only success. A success with null data also throws, carrying the code as a
        // string and the message.
        if (data.code != 1 || t == null) {
            throw ParseException(data.code.toString(), data.message, response)
        }
        return t
    }
}
