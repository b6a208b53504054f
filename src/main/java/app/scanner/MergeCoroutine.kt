package app.scanner

/** The paths to hand to the media scanner: new files and vanished ones. */
internal class MergeCoroutine(
    private val engine: ScannerEngine,
    private val removed: List<String>,
    private val scan: List<String>
) : suspend () -> List<String> {
    override suspend fun invoke(): List<String> =
        scan.filter { it !in engine.store.cached } + removed
}
