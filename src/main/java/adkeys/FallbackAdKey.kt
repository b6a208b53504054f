package adkeys

import adtype.PairKey

/** A banner slot named [name], tried after the primary ones. */
class FallbackAdKey(name: String) : PairKey(FallbackAdKey.TYPE, name) {
    companion object {
        const val TYPE = "banner"
    }
}
