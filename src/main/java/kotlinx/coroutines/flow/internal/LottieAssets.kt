package kotlinx.coroutines.flow.internal

import com.airbnb.lottie.LottieAnimationView
import ltd.inston.decode.Decoder

/** Sets the animation of the packed asset [name], unpacked by the native decoder; nothing when it yields no JSON. */
fun LottieAnimationView.setLottieAnimation(name: String) {
    val json = if (Decoder.isLoaded) {
        try {
            Decoder.getAllJsonNative(context.assets, name.removeSuffix(".json"))
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    } else {
        null
    }
    if (json != null) setAnimationFromJson(json, name)
}

object b_2 {
    @JvmStatic
    fun b(view: LottieAnimationView, name: String) = view.setLottieAnimation(name)
}
