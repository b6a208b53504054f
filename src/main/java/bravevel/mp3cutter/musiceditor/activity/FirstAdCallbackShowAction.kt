/*
 * No-op action that FirstAdCallback passes to the manager's showAd.
 */
package bravevel.mp3cutter.musiceditor.activity

object FirstAdCallbackShowAction : () -> Unit {
    override fun invoke() {}
}
