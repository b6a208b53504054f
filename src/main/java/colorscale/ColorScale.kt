package colorscale

/** Colours of the time ruler's scale. */
interface ColorScale
