/*
 * Runs under Robolectric with native graphics so that views draw real pixels into the PNG. start
 * chooses between launch and host from the screen system property, idles the main looper, prints
 * the reached activity and writes the screenshot. The fields starting and current are kept up to
 * date as it goes. That way a shutdown hook can still report what was starting, and capture a
 * screen, if the process ends before start returns.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): starts the program from the manifest's launcher activity, follows the activities it
 * starts, prints the one it reaches and writes target/screen.png. With -Dscreen=a.Fragment it hosts that fragment in
 * a plain FragmentActivity instead, for screens that a signature check keeps out of reach.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    /**
     * What is being started, reported by the shutdown hook; it begins as a generic label in case
     * nothing is reached.
     */
    private var starting = "the application"
    private var current: Activity? = null
    /**
     * Set only after the PNG is written; once it is true the shutdown hook does nothing.
     */
    private var finished = false

    @Test
    fun start() {
        // Runs at JVM exit; if start never finished, it prints what was starting and draws
        // whatever activity was last created.
        Runtime.getRuntime().addShutdownHook(Thread {
            if (finished) return@Thread
            println("The process was ended while starting $starting")
            current?.let { writePng(it, File("target", "screen.png")) }
        })
        val screen = System.getProperty("screen")
        val activity = if (screen.isNullOrEmpty()) launch() else host(screen)
        shadowOf(Looper.getMainLooper()).idle()
        println("Reached: ${activity.javaClass.name}")
        writePng(activity, File("target", "screen.png"))
        finished = true
    }

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher intent; if the package has none it is null, the loop never runs
        // and activity!! throws.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        var hops = 0
        // Follows at most 10 starts, so activities that start each other cannot loop forever;
        // hops++ compares the old value, so the rounds with hops 0 to 9 run. An intent without a
        // component also ends the loop.
        while (intent?.component != null && hops++ < 10) {
            starting = intent.component!!.className
            println("Starting $starting")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(starting) as Class<out Activity>
            val controller = Robolectric.buildActivity(type, intent)
            // current is taken before setup(), so a failure or exit during create, start or resume
            // still leaves the hook an activity to draw.
            current = controller.get()
            activity = controller.setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // Takes the next activity the one just resumed started; null ends the loop.
            intent = shadowOf(app).nextStartedActivity
        }
        return activity!!
    }

    private fun host(screen: String): Activity {
        starting = screen
        println("Hosting $screen in a FragmentActivity")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The fragment class needs a no-argument constructor, and the cast fails for a class that
        // is not a Fragment.
        val fragment = Class.forName(screen).getDeclaredConstructor().newInstance() as Fragment
        // A DialogFragment opens its own dialog window, which writePng draws separately; any other
        // fragment is put into the content view at once by commitNow.
        if (fragment is DialogFragment) {
            fragment.show(activity.supportFragmentManager, screen)
        } else {
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, screen).commitNow()
        }
        return activity
    }

    private fun writePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        // A width of 0 means the decor view has had no layout pass, so it is measured and laid out
        // at the display size by hand.
        if (root.width == 0) {
            val metrics = activity.resources.displayMetrics
            root.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        // maxOf(..., 1) keeps createBitmap from throwing on a view that is still zero-sized.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // A dialog has its own window outside the activity's view tree, so the latest dialog that
        // is showing is drawn on top, centred.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { drawCentered(canvas, it) }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.path}")
    }

    private fun drawCentered(canvas: Canvas, view: View) {
        canvas.save()
        // Centres the view: on a 1080x1920 canvas an 800x600 dialog is moved by (140, 660).
        canvas.translate((canvas.width - view.width) / 2f, (canvas.height - view.height) / 2f)
        view.draw(canvas)
        canvas.restore()
    }
}
