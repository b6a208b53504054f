package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter

/** A MultiType binder that takes its item untyped: the subclass makes the holder and casts the item. */
abstract class BaseListAdapter : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    abstract fun create(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun bind(holder: RecyclerView.ViewHolder, item: Any)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        create(inflater, parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bind(holder, item)
    }
}

/** Registers an untyped binder for the items of [clazz]; the binder casts each item itself. */
fun <T> MultiTypeAdapter.register(clazz: Class<T>, binder: BaseListAdapter) {
    @Suppress("UNCHECKED_CAST")
    register(clazz, binder as ItemViewBinder<T, *>)
}
