/*
 * Holds client-facing text: a heading, a detail line, four tags and a caption, each defaulting to
 * a decoded string.
 */
package models

import strings.StringDecoder

data class ClientConfig(
    val heading: String = StringDecoder.decode("", ""),
    val detail: String = StringDecoder.decode("", ""),
    val tags: List<String> = listOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    ),
    val caption: String = StringDecoder.decode("", "")
)
