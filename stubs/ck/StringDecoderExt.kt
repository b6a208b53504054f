// The hidden-string decoder's extension form (`"...".decode(key)`): it hands on to the stand-in strings.StringDecoder,
// which decodes nothing and hands back the text it is given.
package ck

import strings.StringDecoder

fun String.decode(key: String): String = StringDecoder.decode(this, key)
