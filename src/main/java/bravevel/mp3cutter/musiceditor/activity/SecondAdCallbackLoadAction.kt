/*
 * No-op action that SecondAdCallback passes to the manager's loadAd.
 */
package bravevel.mp3cutter.musiceditor.activity

object SecondAdCallbackLoadAction : () -> Unit {
    override fun invoke() {}
}
