/*
 * Pairs a required sort field with a tie-breaker that must be passed explicitly.
 */
package app.query

data class SortOrder(
    val sortField: Int,
    val tieBreaker: Int?
)
