// Stand-in for the RxHttp library (not served): the coroutine side, toParser/toClass/upload over OkHttp and Gson.
package rxhttp

import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.parse.Parser
import rxhttp.wrapper.parse.SimpleParser

/** A request that can be sent. */
interface IRxHttp {
    @Throws(IOException::class)
    fun newCall(): Call
}

/** A request waiting to be sent by await(). */
interface IAwait<T> {
    suspend fun await(): T
}

/** await() runs the call on Dispatchers.IO and parses the reply with the parser. */
fun <T> IRxHttp.toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T = withContext(Dispatchers.IO) { RxHttp.execute(this@toParser, parser) }
}

/** The whole reply body decoded by Gson as T. */
inline fun <reified T : Any> IRxHttp.toParser(): IAwait<T> = toClass()

/** The whole reply body decoded by Gson as T. */
inline fun <reified T : Any> IRxHttp.toClass(): IAwait<T> =
    toParser(SimpleParser<T>(object : TypeToken<T>() {}.type))

/** Reports the upload progress, as the request body is written, on the given scope. */
fun RxHttpFormParam.upload(coroutine: CoroutineScope, progress: suspend (Progress) -> Unit): RxHttpFormParam =
    setProgressCallback { p -> coroutine.launch { progress(p) } }
