package app.source

import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView

/** A list that tells its rows which list they belong to. */
interface SourceProvider {
    fun getSourceType(): BaseAudioItemView.Source
}
