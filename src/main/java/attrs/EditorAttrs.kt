package attrs

import bravevel.mp3cutter.musiceditor.R

/** The editor views' attributes (declare-styleable EditorView). */
object EditorAttrs {
    val editorView: IntArray get() = R.styleable.EditorView
}
