package serialization.json

import androidx.activity.a0_2
import androidx.datastore.preferences.protobuf.p_2
import kotlinx.serialization.json.internal.WriteMode
import tj.c_2
import tj.d_2
import tj.e_2
import tj.j_2
import tj.k_2
import wj.a_2

/* Returns the deepest descriptor that has any real meaning.
 * Contextual descriptors are resolved through the module, and
 * descriptors of inline or value classes are skipped.
 */
internal fun unwrapDescriptor(descriptor: e_2, module: p_2): e_2 {
    return when {
        // A contextual descriptor is swapped for the module's serializer descriptor and unwrapped
        // again. If none is found, it is kept as is.
        descriptor.kind == j_2.a_2.a -> {
            val argument = a0_2.a(descriptor)
            val innerDescriptor: e_2? = argument?.let { module.K(it, emptyList()) }?.descriptor
            innerDescriptor?.let { unwrapDescriptor(it, module) } ?: descriptor
        }
        // An inline class is replaced by its single element, recursively.
        descriptor.isInline -> unwrapDescriptor(descriptor.h(0), module)
        else -> descriptor
    }
}

fun selectWriteMode(desc: e_2, json: a_2): WriteMode = when (desc.kind) {
    is c_2 -> WriteMode.POLY_OBJ
    k_2.b_2.a -> WriteMode.LIST
    k_2.c_2.a -> {
        // Element 0 is the map key, and its unwrapped kind decides between MAP and LIST.
        val elem = unwrapDescriptor(desc.h(0), json.b)
        elem.kind.let { kind ->
            // keys of any other kind are written as a list only when the configuration allows it
            if (kind is d_2 || kind == j_2.b_2.a) {
                WriteMode.MAP
            }
            else when (json.a.d) {
                // If list mode for keys is not enabled, the key kind is rejected.
                false -> throw n0.d_2.b(elem)
                else -> WriteMode.LIST
            }
        }
    }
    else -> WriteMode.OBJ
}
