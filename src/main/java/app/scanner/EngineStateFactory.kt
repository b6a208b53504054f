/*
 * Supplies a fresh ScanState wrapping a new DefaultScanStore on each invocation.
 */
package app.scanner

internal object EngineStateFactory : () -> ScannerEngine.ScanState {
    override fun invoke(): ScannerEngine.ScanState = ScannerEngine.ScanState(
        ScannerEngine.DefaultScanStore()
    )
}
