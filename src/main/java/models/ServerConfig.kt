package models

import androidx.lifecycle.u_2
import strings.StringDecoder

data class ServerConfig(
    val title: String = StringDecoder.decode("", ""),
    val subtitle: String = StringDecoder.decode("", ""),
    val items: List<String> = u_2.j(
        arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
    ),
    val footer: String = StringDecoder.decode("", "")
)
