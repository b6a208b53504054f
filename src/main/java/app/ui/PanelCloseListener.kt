package app.ui

/** The selected-songs panel emptied and closed: the list redraws its rows without selection numbers. */
class PanelCloseListener(private val fragment: AudioPickFragment) : () -> Unit {
    override fun invoke() {
        fragment.adapter.notifyDataSetChanged()
    }
}
