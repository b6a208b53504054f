package app.ui

/** The merge screen's fragment, as the save button and the add-song result name it. */
typealias AudioMergeFragment = MergeSortFragment
