/*
 * Groups three strings, each defaulting to its own decoded string.
 */
package models

import strings.StringDecoder

data class StringTriple(
    val first: String = StringDecoder.decode("", ""),
    val second: String = StringDecoder.decode("", ""),
    val third: String = StringDecoder.decode("", "")
)
