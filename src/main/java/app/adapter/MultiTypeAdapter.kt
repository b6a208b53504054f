package app.adapter

/** The MultiType list adapter under the name the ringtone outputs page uses. */
typealias MultiTypeAdapter = com.drakeet.multitype.MultiTypeAdapter
