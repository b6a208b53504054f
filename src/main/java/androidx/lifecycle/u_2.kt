package androidx.lifecycle

/** Shrunk helper names the decompiled code calls: list builders. */
object u_2 {
    @JvmStatic
    fun <T> j(elements: Array<out T>): List<T> = elements.asList()

    @JvmStatic
    fun <T> k(element: T): List<T> = listOf(element)
}
