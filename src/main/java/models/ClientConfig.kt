package models

import androidx.lifecycle.u_2
import strings.StringDecoder

data class ClientConfig(
    val heading: String = StringDecoder.decode("", ""),
    val detail: String = StringDecoder.decode("", ""),
    val tags: List<String> = u_2.j(
        arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
    ),
    val caption: String = StringDecoder.decode("", "")
)
