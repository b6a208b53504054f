/*
 * Offers a byte conversion that rejects out-of-range values, and a serializer resolver for a
 * TypeInfo. The resolver first asks SerializerCache, choosing the nullable or plain cache with or
 * without type arguments. Only when that yields null does it build a serializer through K or the
 * g_2 helpers, and for nullable types it passes the result through z_2.c.
 */
package app.reflect

import androidx.activity.z_2
import androidx.datastore.preferences.protobuf.p_2
import androidx.lifecycle.u_2

import app.serialization.Serializer
import app.serialization.SerializerCache
import app.types.TypeInfo
import app.util.Utils

import com.google.android.material.internal.g_2

object TypeUtils {
    @JvmStatic
    fun toByteChecked(value: Long): Byte {
        // value shr 8 == 0 holds only for 0..255. 255 passes and becomes the byte -1, while 256 or
        // any negative value fails the check.
        Utils.checkArgument(value shr 8 == 0L, "out of range: %s", value)
        return value.toByte()
    }

    /** Looks up a serializer for [type], or returns null when none is available. */
    @JvmStatic
    fun p_2.createType(type: TypeInfo, forceNthType: Boolean): Serializer<*>? {
        val jClass = u_2.h(type)
        val isIntersection = type.isNullable
        val arguments = type.arguments
            .map {
                // Any star projection aborts with IllegalArgumentException before any cache is
                // consulted.
                it.type ?: throw IllegalArgumentException("Star projections in type arguments are not allowed, but had $type")
            }
        return when {
            arguments.isEmpty() -> {
                if (!isIntersection) SerializerCache.classCache.get(jClass) else SerializerCache.nullableClassCache.get(jClass)
            }
            else -> {
                val result = if (!isIntersection) {
                    SerializerCache.parametrizedCache.get(jClass, arguments)
                } else {
                    SerializerCache.nullableParametrizedCache.get(jClass, arguments)
                }
                when {
                    // With forceNthType, a failed parametrized lookup falls through as null to the
                    // builder below; without it, a failure returns null at once.
                    forceNthType -> result.getOrNull()
                    result.isFailure -> return null
                    else -> result.getOrNull()
                }
            }
        } ?: when {
            arguments.isEmpty() -> K(jClass, emptyList())
            else -> {
                val argumentsFromJavaTypes =
                    g_2.l(this, arguments, forceNthType) ?: return null
                g_2.j(jClass, arguments, argumentsFromJavaTypes) ?: K(jClass, argumentsFromJavaTypes)
            }
        }?.let { if (isIntersection) z_2.c(it) else it }
    }
}
