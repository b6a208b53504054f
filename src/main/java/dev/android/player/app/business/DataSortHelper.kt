/*
 * Sorts a copy of a list by one field, read by reflection from each element after a search up the
 * class and its superclasses; if no field has that name, the copy keeps the original order.
 * Strings may compare ignoring case, other Comparables use their own order, and anything else
 * ties.
 */
package dev.android.player.app.business

import dev.android.player.app.business.data.SortStatus
import java.lang.reflect.Field

/** Sorts models by the field SortStatus.key names: order 1 ascending, -1 descending. */
object DataSortHelper {

    fun <T> sort(list: List<T>, clazz: Class<T>, status: SortStatus, ignoreCase: Boolean): List<T> {
        val field = findField(clazz, status.key) ?: return list.toList()
        val comparator = Comparator<T> { a, b -> compare(field.get(a), field.get(b), ignoreCase) }
        // Any negative order reverses the whole comparator, so nulls, which sort last when
        // ascending, come first when descending.
        return list.sortedWith(if (status.order < 0) comparator.reversed() else comparator)
    }

    fun <T> sortSimple(list: List<T>, clazz: Class<T>, status: SortStatus): List<T> = sort(list, clazz, status, true)

    private fun findField(clazz: Class<*>, name: String): Field? {
        var c: Class<*>? = clazz
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it }
            c = c.superclass
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    private fun compare(a: Any?, b: Any?, ignoreCase: Boolean): Int = when {
        a == null && b == null -> 0
        a == null -> 1
        b == null -> -1
        a is String && b is String && ignoreCase -> a.compareTo(b, ignoreCase = true)
        a is Comparable<*> -> (a as Comparable<Any>).compareTo(b)
        else -> 0
    }
}
