package adapters

import com.drakeet.multitype.MultiTypeAdapter

/** The settings list: one MultiType binder per row type, rows in [data]. */
class SettingsAdapter(data: List<Any>?) : MultiTypeAdapter(data ?: emptyList()) {

    var data: List<Any>
        get() = items
        set(value) {
            items = value
        }
}
