// Stand-in for the hidden-string decoder under its shrunk name `ck.m_2.e(text, key)`, outside code like
// strings.StringDecoder: it decodes nothing and hands back the text it is given.
package ck

object m_2 {
    @JvmStatic
    fun e(text: String, key: String): String = text
}
