/*
 * Emits an undo action and then a track-changed event, both for the same track data.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

// 撤销后依次发送撤销事件和音轨变化事件
internal class UndoTrackEmitter(private val viewModel: AudioTracksViewModel, private val trackData: AudioTrackData) {
        suspend fun run() {
            viewModel.events.emit(
                AudioTracksViewModel.TrackEvents.TrackDataUndoAction(trackData)
            )
            // Emitted only after the undo action's emit has returned.
            viewModel.events.emit(
                AudioTracksViewModel.TrackEvents.TrackChangedEvent(trackData)
            )
        }
    }
