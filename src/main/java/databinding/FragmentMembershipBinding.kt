/*
 * Inflates the membership layout and looks up its views. The constructor is private, so inflate is
 * the only way to get a binding. Every view is found by id while the binding is being built, in
 * the order the fields are declared.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.PlanOptionView
import com.airbnb.lottie.LottieAnimationView

/** View binding of fragment_membership. */
class FragmentMembershipBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    /**
     * Each lookup runs in the initializer. A missing id throws NullPointerException from !!, a
     * view of the wrong type throws ClassCastException, and either one makes the whole inflate
     * fail.
     */
    val close: View = rootView.findViewById(R.id.close)!!
    val title: TextView = rootView.findViewById(R.id.title)!!
    val restore: TextView = rootView.findViewById(R.id.restore)!!
    val monthlyOption: PlanOptionView = rootView.findViewById(R.id.monthly_option)!!
    val yearlyOption: PlanOptionView = rootView.findViewById(R.id.yearly_option)!!
    val lifetimeOption: PlanOptionView = rootView.findViewById(R.id.lifetime_option)!!
    val butonContainer: FrameLayout = rootView.findViewById(R.id.buton_container)!!
    val scanLottie: LottieAnimationView = rootView.findViewById(R.id.scan_lottie)!!
    val btnSubscribe: TextView = rootView.findViewById(R.id.btn_subscribe)!!
    val subDesc: TextView = rootView.findViewById(R.id.sub_desc)!!
    val subDesc1: TextView = rootView.findViewById(R.id.sub_desc1)!!
    val introContainer: ScrollView = rootView.findViewById(R.id.intro_container)!!
    val intro: TextView = rootView.findViewById(R.id.intro)!!
    val giftBg: View = rootView.findViewById(R.id.gift_bg)!!
    val giftLottie: LottieAnimationView = rootView.findViewById(R.id.gift_lottie)!!
    val giftDesc1: TextView = rootView.findViewById(R.id.gift_desc1)!!
    val giftDesc2: TextView = rootView.findViewById(R.id.gift_desc2)!!

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * With a null parent and attachToRoot set to false, the root's layout attributes are
         * ignored, and the caller must add getRoot to its own container. The cast needs the
         * layout's root to be a FrameLayout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentMembershipBinding =
            FragmentMembershipBinding(inflater.inflate(R.layout.fragment_membership, null, false) as FrameLayout)
    }
}
