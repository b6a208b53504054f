/*
 * Single-method callback delivering one boolean result to its caller.
 */
package ads

interface BoolCallback {
    fun onResult(flag: Boolean)
}
