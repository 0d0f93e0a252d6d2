// Stand-in for the RxHttp library (not served): turns an OkHttp reply into a value.
package rxhttp.wrapper.parse

import okhttp3.Response

interface Parser<T> {
    fun onParse(response: Response): T
}
