package ui

import android.content.Intent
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
import bravevel.mp3cutter.musiceditor.activity.AudioPickActivity
import com.google.android.material.tabs.TabLayoutMediator
import databinding.FragmentHomeBinding
import strings.StringDecoder

/**
 * The main screen's pager (MainActivity): the settings, the output tabs and the ringtone pages, named on a tab strip,
 * under the controls that open the pick screen for a cut (single pick), a mix or a merge (multi-pick with its action).
 */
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
        TabLayoutMediator(view.findViewById(R.id.tabs), binding!!.viewPager) { tab, i ->
            tab.text = getString(PAGE_TITLES[i])
        }.attach()
        view.findViewById<View>(R.id.home_cut).setOnClickListener { pick(false, null) }
        view.findViewById<View>(R.id.home_mix).setOnClickListener { pick(true, StringDecoder.decode("", "")) }
        view.findViewById<View>(R.id.home_merge).setOnClickListener { pick(true, StringDecoder.decode("", "")) }
    }

    /** Opens the pick screen with the extras AudioPickFragment2 reads: multi-pick, then the action it ends in. */
    private fun pick(multi: Boolean, action: String?) {
        val intent = Intent(requireContext(), AudioPickActivity::class.java).putExtra(StringDecoder.decode("", ""), multi)
        if (action != null) intent.putExtra(StringDecoder.decode("", ""), action)
        startActivity(intent)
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

        override fun createFragment(position: Int): Fragment = when (position) {
            1 -> OutputTabsFragment()
            2 -> RingtoneFragment()
            else -> SettingsFragment()
        }.also { pages[position] = it }

        fun getFragment(position: Int): Fragment = pages.getOrNull(position) ?: pages[0]
    }

    companion object {
        const val OUTPUTS_PAGE = 1
        val PAGE_TITLES = intArrayOf(R.string.home_tab_settings, R.string.ringtone_tab_outputs, R.string.home_tab_ringtone)
    }
}
