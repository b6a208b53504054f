package listeners

/** The merge row's done button is built with the same kind and arguments as its effects button: the same listener. */
typealias OkClickListener = EffectsClickListener
