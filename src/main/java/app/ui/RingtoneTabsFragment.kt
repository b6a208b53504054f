package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import base.BaseFragment
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.tabs.TabLayoutMediator
import y3.FragmentRingtoneTabsBinding

/** The ringtone selection screen's tabs: the app's outputs and the device's audio; each page gets the screen's arguments. */
class RingtoneTabsFragment : BaseFragment<FragmentRingtoneTabsBinding>() {

    override fun createBinding(inflater: LayoutInflater) = FragmentRingtoneTabsBinding.inflate(inflater)

    override fun setupViews() {
        binding.viewPager.offscreenPageLimit = PAGES.size - 1 // both pages live: the outputs page turns to the device page
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = PAGES.size

            override fun createFragment(position: Int): Fragment =
                PAGES[position].first().apply { arguments = this@RingtoneTabsFragment.arguments?.let { Bundle(it) } }
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position -> tab.setText(PAGES[position].second) }.attach()
    }

    companion object {
        val PAGES: List<Pair<() -> Fragment, Int>> = listOf(
            { RingtoneOutputsFragment() } to R.string.ringtone_tab_outputs,
            { RingtoneDeviceFragment() } to R.string.ringtone_tab_device
        )
    }
}
