package listeners

import android.content.Context
import android.content.Intent
import android.view.View

/** "Create" on an empty list: back to the home screen, where a new audio is made. */
class CreateClickListener(private val context: Context, private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        openHome(context)
    }

    companion object {
        @JvmStatic
        fun openHome(context: Context) {
            context.startActivity(
                Intent().setClassName(context, "bravevel.mp3cutter.musiceditor.activity.MainActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }
}
