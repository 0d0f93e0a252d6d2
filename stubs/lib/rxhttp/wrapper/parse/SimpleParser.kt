// Stand-in for the RxHttp library (not served): decodes the whole reply body as T.
package rxhttp.wrapper.parse

import java.lang.reflect.Type
import okhttp3.Response

open class SimpleParser<T> : AbstractParser<T> {
    protected constructor() : super()

    constructor(type: Type) : super(type)

    override fun onParse(response: Response): T = convert(response, mType)
}
