/*
 * No-op action that FourthAdCallback passes to the manager's showAd.
 */
package bravevel.mp3cutter.musiceditor.activity

object FourthAdCallbackShowAction : () -> Unit {
    override fun invoke() {}
}
