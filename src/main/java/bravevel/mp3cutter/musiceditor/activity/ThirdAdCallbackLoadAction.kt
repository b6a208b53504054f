/*
 * No-op action that ThirdAdCallback passes to the manager's loadAd.
 */
package bravevel.mp3cutter.musiceditor.activity

object ThirdAdCallbackLoadAction : () -> Unit {
    override fun invoke() {}
}
