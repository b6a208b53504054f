package app.ringtone

/** The search screen the pick view model reports to. */
interface ViewCallback
