/*
 * Hosts four output pages in a ViewPager2 joined to a TabLayout. The binding is built by hand in
 * onCreateView and released in onDestroyView. onViewCreated wires the adapter, the page-change
 * callback and the tab mediator, sets the first tab's margin, then shows a page requested earlier
 * or else page 0. currentPage is kept by PageChangeListener so that it can stop the page being
 * left.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import utils.DeviceUtils
import base.ViewBindingFragment
import y3.OutputTabsBinding

class OutputTabsFragment : ViewBindingFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the !! uses rely on that window.
     */
    var binding: OutputTabsBinding? = null
    val pagerAdapter by lazy { TabsPagerAdapter() }
    /**
     * Holds the page index requested while the pager had no adapter; onViewCreated consumes it
     * once.
     */
    var pendingPage: Int? = null
    /**
     * Holds -1 until the first page selection.
     */
    var currentPage = -1
    override fun onViewCreated(view: View) {
        // Keeps up to three pages alive on each side, so all four pages stay created.
        binding!!.viewpager.offscreenPageLimit = 3
        binding!!.viewpager.adapter = pagerAdapter
        binding!!.viewpager.registerOnPageChangeCallback(PageChangeListener(this))
        TabLayoutMediator(binding!!.tabs, binding!!.viewpager, ContactSearchResultHandler(this)).attach()
        val tabMargin = com.google.android.material.internal.g_2.c(this, R.dimen.dp_14)
        com.google.android.material.internal.g_2.c(this, R.dimen.dp_14)

        // The tab strip is the TabLayout's first child, and each of its children is one tab view.
        val tabStrip = binding!!.tabs.getChildAt(0)
        if (tabStrip is ViewGroup) {
            for (i in 0 until tabStrip.childCount) {
                val tabView = tabStrip.getChildAt(i)

                val params = tabView.layoutParams as ViewGroup.MarginLayoutParams

                if (i == 0) {
                    // The first tab gets the start margin, mirrored for right-to-left layouts
                    params.setMargins(
                        if (DeviceUtils.isRtl(requireContext())) 0 else tabMargin, // left
                        params.topMargin,
                        if (DeviceUtils.isRtl(requireContext())) tabMargin else 0, // right
                        params.bottomMargin
                    )
                } else if (i == tabStrip.childCount - 1) {
                 }
                tabView.layoutParams = params
            }
        }
        // For example, selectPage(2) before the adapter existed leaves pendingPage = 2, so page 2
        // is shown here and the field is cleared.
        pendingPage?.let {
            selectPage(it)
            pendingPage = null
        } ?: selectPage(DEFAULT_PAGE)
    }

    /**
     * Defers the request when there is no adapter, which includes after onDestroyView has nulled
     * the binding.
     */
    fun selectPage(i: Int) {
        if (binding?.viewpager?.adapter == null) {
            pendingPage = i
            return
        }
        // Indices outside 0..3 are ignored, which matches the adapter's four pages.
        if (i in 0..3) {
            binding!!.viewpager.setCurrentItem(i, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_output, container, false)
        // id tracks the view being looked up, so the exception below names the missing view.
        var id = R.id.tabs
        val tabs = views.ViewFinder.a(R.id.tabs, view) as TabLayout?
        if (tabs != null) {
            id = R.id.viewpager
            val pager = views.ViewFinder.a(R.id.viewpager, view) as ViewPager2?
            if (pager != null) {
                val root = view as LinearLayout
                binding = OutputTabsBinding(root, tabs, pager)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        binding!!.viewpager.adapter = null
        binding = null
    }

    inner class TabsPagerAdapter() :
        FragmentStateAdapter(this@OutputTabsFragment) {
        /**
         * The page fragments are created once per adapter; createFragment and getFragment return
         * these same instances.
         */
        val pages = arrayListOf<BaseOutputFragment>(ViewModelFragment(), SecondOutputPageFragment(),
            ThirdOutputPageFragment(), FourthOutputPageFragment()
        )

        override fun getItemCount(): Int {
            return 4
        }

        override fun createFragment(position: Int): Fragment {
            // Out-of-range positions fall back to the first page.
            return pages.getOrNull(position)?:pages.get(0)
        }

        fun getFragment(position: Int): Fragment {
            return pages.getOrNull(position)?:pages.get(0)
        }
    }

    companion object {
        const val DEFAULT_PAGE = 0
    }

    override fun onResume() {
        super.onResume()

    }
}
