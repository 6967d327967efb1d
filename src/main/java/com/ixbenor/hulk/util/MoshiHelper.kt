/*
 * Holds one shared Moshi instance with reflective Kotlin support and decodes JSON into a reified
 * type, falling back to a caller-given default. getType makes an anonymous TypeToken subclass so
 * that a full generic type such as List<String> survives erasure and reaches moshi.adapter.
 */
package com.ixbenor.hulk.util

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object MoshiHelper {
    val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    inline fun <reified T> getType(): Type = object : TypeToken<T>() {}.type

    inline fun <reified T : Any> fromJson(jsonString: String?, default: T): T {
        // A null string, any thrown exception and a null parse result, as from the JSON literal
        // null, all yield default.
        jsonString ?: return default
        return try {
            moshi.adapter<T>(getType<T>())
                .fromJson(jsonString)
        } catch (e: Exception) {
            default
        } ?: default
    }

    // Captures the type argument given by an anonymous subclass.
    abstract class TypeToken<T> {
        val type: Type

        init {
            // The direct superclass of the anonymous subclass is TypeToken<X>, so argument 0 is X.
            val parameterizedType = javaClass.genericSuperclass as ParameterizedType
            type = parameterizedType.actualTypeArguments[0]
        }
    }
}
