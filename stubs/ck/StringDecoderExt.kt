// Stand-in for the hidden-string decoder's extension form (`"...".decode(key)`), outside code like
// strings.StringDecoder: it decodes nothing and hands back the text it is given.
package ck

fun String.decode(key: String): String = this
