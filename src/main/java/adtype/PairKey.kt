package adtype

/** An ad slot in a waterfall: [type] tells the native slot from the banner one, [name] is its remote-config key. */
open class PairKey(val type: String, val name: String) {
    constructor(name: String) : this("", name)
}
