/*
 * No-op action that FirstAdCallback passes to the manager's loadAd.
 */
package bravevel.mp3cutter.musiceditor.activity

object FirstAdCallbackLoadAction : () -> Unit {
    override fun invoke() {}
}
