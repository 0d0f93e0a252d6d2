// Stand-in for the RxHttp library (not served): a generic type built at run time, e.g. Response<Bean>.
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(
    private val raw: Type,
    private val arguments: Array<out Type>,
    private val owner: Type? = (raw as? Class<*>)?.enclosingClass
) : ParameterizedType {
    override fun getRawType(): Type = raw

    override fun getActualTypeArguments(): Array<Type> = arrayOf(*arguments)

    override fun getOwnerType(): Type? = owner

    companion object {
        /** `ParameterizedTypeImpl[Raw::class.java, arg]` is Raw<arg>. */
        @JvmStatic
        operator fun get(rawType: Type, vararg types: Type): ParameterizedTypeImpl =
            ParameterizedTypeImpl(rawType, types)
    }
}
