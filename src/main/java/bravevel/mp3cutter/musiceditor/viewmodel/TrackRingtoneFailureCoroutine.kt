/*
 * Posts a TrackState for the position, with the path as its error.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

private fun BaseRingtoneViewModel.trackRingtoneFailureCoroutine(position: Int, path: String?) {
    trackState.postValue(BaseRingtoneViewModel.TrackState(position, error = path))
}
