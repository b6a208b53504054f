/*
 * Callback interface taking four nullable arguments and returning a non-null result.
 */
package functions

interface FourArgFunction {
    fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any
}
