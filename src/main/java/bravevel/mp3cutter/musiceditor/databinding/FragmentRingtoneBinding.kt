/*
 * Binds the fragment_ringtone layout: inflate() builds the tree with no parent, the private
 * constructor resolves each view by id once, and getRoot() returns the CoordinatorLayout root for
 * the fragment to display.
 */
package bravevel.mp3cutter.musiceditor.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.RingtoneItemView
import com.airbnb.lottie.LottieAnimationView

/** View binding of fragment_ringtone. */
class FragmentRingtoneBinding private constructor(private val rootView: CoordinatorLayout) : ViewBinding {
    val ringtoneHeader: LinearLayout = rootView.findViewById(R.id.ringtone_header)!!
    /**
     * The three RingtoneItemView fields are separate instances of the same view class, told apart
     * only by their ids.
     */
    val ringtoneItem: RingtoneItemView = rootView.findViewById(R.id.ringtone_item)!!
    val notificationItem: RingtoneItemView = rootView.findViewById(R.id.notification_item)!!
    val alarmItem: RingtoneItemView = rootView.findViewById(R.id.alarm_item)!!
    val contactsHeader: LinearLayout = rootView.findViewById(R.id.contacts_header)!!
    val ivSearch: ImageView = rootView.findViewById(R.id.iv_search)!!
    val rvContacts: RecyclerView = rootView.findViewById(R.id.rv_contacts)!!
    val loadingContacts: LottieAnimationView = rootView.findViewById(R.id.loading_contacts)!!
    val bottomShadowMask: View = rootView.findViewById(R.id.bottom_shadow_mask)!!

    override fun getRoot(): CoordinatorLayout = rootView

    companion object {
        /**
         * The !! lookups and the cast make inflate() throw at once if an id is missing or the root
         * is not a CoordinatorLayout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentRingtoneBinding =
            FragmentRingtoneBinding(inflater.inflate(R.layout.fragment_ringtone, null, false) as CoordinatorLayout)
    }
}
