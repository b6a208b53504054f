package aj

/** Told of the result of picking a song in a search list. */
interface PickCallback
