package g2

/** The view-binding interface under the shrunk name the ringtone fragments use. */
typealias a_2 = androidx.viewbinding.ViewBinding
