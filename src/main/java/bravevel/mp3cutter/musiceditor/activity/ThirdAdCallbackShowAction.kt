/*
 * No-op action that ThirdAdCallback passes to the manager's showAd.
 */
package bravevel.mp3cutter.musiceditor.activity

object ThirdAdCallbackShowAction : () -> Unit {
    override fun invoke() {}
}
