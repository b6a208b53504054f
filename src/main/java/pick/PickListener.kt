package pick

/** A pick list that counts its picks: how many are picked so far and how many may be. */
interface PickListener {
    val selectableCount: Int
    val maxSelection: Int
}
