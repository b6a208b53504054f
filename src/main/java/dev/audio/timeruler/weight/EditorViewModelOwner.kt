package dev.audio.timeruler.weight

import bravevel.mp3cutter.musiceditor.viewmodel.AudioCutViewModel

/** A screen whose cut model holds the editor's components (read through [EditorViewGetter]). */
interface EditorViewModelOwner {
    val viewModel: AudioCutViewModel
}
