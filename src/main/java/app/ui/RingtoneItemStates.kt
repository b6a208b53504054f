package app.ui

/** Redraws the device page's rows (their selected and playing states). */
internal fun RingtoneDeviceFragment.refreshItemStates() {
    binding.rvAudios.adapter?.notifyDataSetChanged()
}
