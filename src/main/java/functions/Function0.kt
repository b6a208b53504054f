/*
 * Callback interface with no arguments that returns a non-null result.
 */
package functions

interface Function0 {
    fun invoke(): Any
}
