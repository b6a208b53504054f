package adkeys

import adtype.PairKey

/** A first-choice ad slot named [name]. */
class PrimaryAdKey(name: String) : PairKey("", name)
