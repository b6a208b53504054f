/*
 * No-op action that FourthAdCallback passes to the manager's loadAd.
 */
package bravevel.mp3cutter.musiceditor.activity

object FourthAdCallbackLoadAction : () -> Unit {
    override fun invoke() {}
}
