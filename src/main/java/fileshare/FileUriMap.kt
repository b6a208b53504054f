package fileshare

/** Uri path -> file path of files shared by an encoded uri (the feedback log). */
object FileUriMap {
    val paths: MutableMap<String?, String> = HashMap()
}
