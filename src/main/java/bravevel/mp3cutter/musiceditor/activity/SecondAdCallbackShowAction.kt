/*
 * No-op action that SecondAdCallback passes to the manager's showAd.
 */
package bravevel.mp3cutter.musiceditor.activity

object SecondAdCallbackShowAction : () -> Unit {
    override fun invoke() {}
}
