/*
 * Holds a server config's title, subtitle, four list items and footer, each defaulting to a
 * decoded string.
 */
package models

import strings.StringDecoder

data class ServerConfig(
    val title: String = StringDecoder.decode("", ""),
    val subtitle: String = StringDecoder.decode("", ""),
    val items: List<String> = listOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    ),
    val footer: String = StringDecoder.decode("", "")
)
