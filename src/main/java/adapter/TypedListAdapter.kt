package adapter

import com.drakeet.multitype.MultiTypeAdapter

/** A MultiType list: one binder per row type, rows in [data] (none when null). */
class TypedListAdapter(data: List<Any>?) : MultiTypeAdapter(data ?: emptyList())
