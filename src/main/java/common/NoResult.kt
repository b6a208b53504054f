package common

/** The value the app's extracted lambdas hand back when they have nothing to return. */
object NoResult {
    val INSTANCE = NoResult
}
