/*
 * Wraps one required string, with data-class equality and copy.
 */
package models

data class StringWrapper(val text: String)
