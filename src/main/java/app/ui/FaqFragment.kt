/*
 * Shows FAQ topics as tabs over a ViewPager2, each page a RingtoneOutputsViewModel fragment built
 * from its tab's title resource. onCreate reads a scene argument into comfortMode, and
 * onViewCreated uses that flag to restyle the host FAQActivity toolbar and insert a FAQComfortView
 * into the app bar. The arguments also choose the tab that is first selected and a focus index,
 * which only the page at that start position receives.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import base.ViewBindingDelegate
import base.ViewBindingFragment
import app.databinding.FaqActivityBinding
import app.databinding.FragmentFaqBinding
import strings.StringDecoder
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import bravevel.mp3cutter.musiceditor.view.FAQComfortView

class FaqFragment : ViewBindingFragment() {

    // Titles of the FAQ tabs
    private val tabTitles = arrayOf(
        R.string.faq_item_1_title,
        R.string.faq_item_6_title,
        R.string.faq_item_2_title,
        R.string.faq_item_3_title,
        R.string.faq_item_4_title
    ).toList()

    /**
     * This is set once in onCreate and read by onViewCreated.
     */
    private var comfortMode = false
    /**
     * The reference is kept so that onDestroyView can drop it while the fragment instance outlives
     * its view.
     */
    private var comfortView: FAQComfortView? = null

    private val binding by ViewBindingDelegate(this, FragmentFaqBinding::inflate)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scene = arguments?.getString(StringDecoder.decode("",""), StringDecoder.decode("",""))
        // With no arguments, scene is null, neither comparison matches, and comfortMode stays
        // false.
        comfortMode = scene == StringDecoder.decode("","") || scene == StringDecoder.decode("","")
    }
    override fun onViewCreated(view: View) {
        if (comfortMode) {
            val host = activity as? FAQActivity
            // The toolbar changes need a FAQActivity host, but the header card below is inserted
            // in comfort mode either way.
            if (host != null) {
                // 设置 Toolbar：去掉后退箭头、清空标题、菜单
                val actionBar = host.supportActionBar
                actionBar?.setDisplayHomeAsUpEnabled(false)
                actionBar?.show()
                val toolbar: Toolbar = (host.binding as FaqActivityBinding).toolbar
                toolbar.navigationIcon = null
                toolbar.title = ""
                toolbar.inflateMenu(R.menu.menu_faq_comfort)
                toolbar.setOnMenuItemClickListener(ContactSearchResultHandler(host))
            }

            // 在内容顶部插入 FAQ 头部卡片视图
            comfortView = FAQComfortView(requireContext()).apply { visibility = View.VISIBLE }
            // Index 0 places the card before the app bar's existing children.
            binding.appbar.addView(comfortView, 0)
        }

        // The adapter must be set first, because TabLayoutMediator.attach throws when the
        // ViewPager2 has no adapter.
        binding.viewpager.adapter = FaqPagerAdapter(this)
        // 需要将 ViewPager2 关联到 TabLayout
        com.google.android.material.tabs.TabLayoutMediator(binding.tabs, binding.viewpager) { tab, position ->
            tab.text = getString(tabTitles[position])
        }.attach()
        // An out-of-range start index is ignored and the first tab stays selected; for example, 2
        // selects faq_item_2_title, the third entry. Passing false jumps to the tab without
        // animation.
        arguments?.getInt(StringDecoder.decode("",""), 0)?.let { startIndex ->
            if (startIndex in tabTitles.indices) {
                binding.viewpager.setCurrentItem(startIndex, false)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = binding.root

    override fun onDestroyView() {
        super.onDestroyView()
        // This releases the header view together with the destroyed view hierarchy.
        comfortView = null
    }

    /**
     * The adapter is an inner class so it can read tabTitles and the fragment's arguments.
     */
    inner class FaqPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = tabTitles.size

        override fun createFragment(position: Int): Fragment {
            val focusIndex = arguments?.getInt(StringDecoder.decode("",""), -1) ?: -1
            // Only the page at the start index (default 0) gets the focus value, and every other
            // page gets -1. With start 2 and focus 7, page 2 gets 7 while pages 0, 1, 3 and 4 get
            // -1.
            val focusAtIndex = if (position == (arguments?.getInt(StringDecoder.decode("",""), 0) ?: 0)) focusIndex else -1
            val fragment = RingtoneOutputsViewModel()
            // The new page receives the title resource id and its focus value under decoded keys.
            fragment.arguments = androidx.core.os.bundleOf(
                StringDecoder.decode("","") to tabTitles[position],
                StringDecoder.decode("","") to focusAtIndex
            )
            return fragment
        }
    }
}
