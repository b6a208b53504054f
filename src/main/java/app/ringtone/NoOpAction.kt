/*
 * Shared zero-argument callback that does nothing when invoked.
 */
package app.ringtone

object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
