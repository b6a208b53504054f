/*
 * Holds four optional filter settings, each null unless the caller supplies it.
 */
package app.query

data class FilterOptions(
    val enabled: Boolean? = null,
    val visible: Boolean? = null,
    val ratio: Float? = null,
    val locked: Boolean? = null
)
