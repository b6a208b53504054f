/*
 * Wraps one integer value, which defaults to zero when omitted.
 */
package models

data class IntValue(val value: Int = 0)
