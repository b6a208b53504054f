/*
 * Fetches Lottie compositions by address and stores a true flag for each successful fetch in the
 * consent manager's preferences, keyed by that address. The two named wrappers pass straight
 * through to the same fetch.
 */
package helpers

import android.content.Context
import app.ui.util.ConsentManager
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import strings.StringDecoder

/** The FAQ answers' Lottie animations, fetched from their addresses; a fetched one is marked in the prefs under its address. */
object AnimationLoader {

    /**
     * Nine entries, each the decoder's output for the same arguments.
     */
    val resUrls: List<String> = List(9) { StringDecoder.decode("", "") }

    /**
     * The same list, serving as the preference keys that load writes.
     */
    val keys: Iterable<String>
        get() = resUrls

    fun load(
        context: Context,
        url: String,
        onSuccess: ((LottieComposition) -> Unit)?,
        onFailure: ((Throwable?) -> Unit)?,
    ) {
        // Listeners run once the task has a result; a cached result may call them at once.
        LottieCompositionFactory.fromUrl(context, url)
            .addListener { composition ->
                ConsentManager.getInstance(context).prefs.edit().putBoolean(url, true).apply()
                onSuccess?.invoke(composition)
            }
            .addFailureListener { onFailure?.invoke(it) }
    }

    fun loadComposition(
        context: Context,
        url: String,
        onSuccess: ((LottieComposition) -> Unit)?,
        onFailure: ((Throwable?) -> Unit)?,
    ) = load(context, url, onSuccess, onFailure)

    fun loadAnimation(
        context: Context,
        animationName: String,
        onSuccess: ((LottieComposition) -> Unit)?,
        onFailure: ((Throwable?) -> Unit)?,
    ) = load(context, animationName, onSuccess, onFailure)
}
