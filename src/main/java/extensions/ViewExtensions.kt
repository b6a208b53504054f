/*
 * Sets a click listener that hands the clicked view to a lambda.
 */
package extensions

import android.view.View

fun View.setClickListener(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}
