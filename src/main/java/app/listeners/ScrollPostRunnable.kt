package app.listeners

import bravevel.mp3cutter.musiceditor.view.ObservableScrollView

/** Posted by the tab strip when it is made: takes in which tabs show once it is laid out. */
class ScrollPostRunnable(private val view: ObservableScrollView, index: Int) : Runnable {
    override fun run() = view.updateVisibleTabs()
}
