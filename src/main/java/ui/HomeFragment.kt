package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.OutputTabsFragment
import app.ui.RingtoneFragment
import app.ui.SettingsFragment
import bravevel.mp3cutter.musiceditor.R
import databinding.FragmentHomeBinding

/** The main screen's pager (MainActivity): the settings, the output tabs and the ringtone pages. */
class HomeFragment : Fragment() {

    var binding: FragmentHomeBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val pager = view.findViewById<ViewPager2>(R.id.view_pager)
        binding = FragmentHomeBinding(view as FrameLayout, pager)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.viewPager.adapter = HomePagerAdapter()
    }

    /** Shows the outputs page (the one an output's [id] is listed in). */
    fun selectItem(id: Long) {
        binding?.viewPager?.setCurrentItem(OUTPUTS_PAGE, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding!!.viewPager.adapter = null
        binding = null
    }

    inner class HomePagerAdapter : FragmentStateAdapter(this@HomeFragment) {
        val pages = arrayListOf<Fragment>(SettingsFragment(), OutputTabsFragment(), RingtoneFragment())

        override fun getItemCount(): Int = pages.size

        override fun createFragment(position: Int): Fragment = getFragment(position)

        fun getFragment(position: Int): Fragment = pages.getOrNull(position) ?: pages[0]
    }

    companion object {
        const val OUTPUTS_PAGE = 1
    }
}
