/*
 * Runs the music search screen: the layout is inflated into a binding, and the launching Intent's
 * source-type extra decides whether one AudioPickFragment fills a plain container or a four-page
 * ViewPager2 with tabs is shown. The companion builds and starts the launching Intents, and
 * finishWithResult answers the caller with RESULT_OK, the chosen path and name, and values copied
 * from the launching Intent. onCreate runs its integrity checks before it first touches binding,
 * so a mismatch stops the screen before any view exists. audioFragment, set only in container
 * mode, is read by onBackPressed, and selectedTab picks which pager fragment
 * startActivityForResult refreshes.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import com.google.android.material.internal.g_2
import com.google.android.material.tabs.TabLayout
import app.ui.AudioPickFragment
import app.ui.BaseSearchFragment
import app.ui.MergeFragment
import app.ui.MixFragment
import app.ui.SearchResultFragment
import app.ui.TrimFragment
import dev.android.player.app.business.data.SortStatus
import dev.android.player.widget.text.EditText
import f4.Refreshable
import views.ViewFinder
import utils.DeviceUtils
import oe.IntegrityChecker
import androidx.core.view.ViewCompat
import app.security.SignatureGuard
import base.BaseActivity
import com.google.android.material.tabs.TabLayoutMediator
import app.ui.util.Analytics
import app.ui.util.KeyboardVisibilityListener
import app.ui.util.ViewBoundsUtil
import y3.ActivitySearchBinding
import app.listeners.BackClickListener
import app.listeners.ClearClickListener
import app.listeners.EditorActionListener
import app.listeners.InsetsListener
import app.listeners.MaskClickListener
import app.listeners.PageChangeListener
import app.listeners.SearchTextWatcher
import app.util.FileUtils as StoragePaths

class SearchActivity : BaseActivity() {

    /**
     * Built on first access. The lookups run in a fixed order, and missingId is moved to each id
     * just before that id's lookup, so the first null result leaves missingId naming that view for
     * the throw below. The root is inflated with no parent and stays detached until setContentView
     * adds it.
     */
    val binding: ActivitySearchBinding by lazy {
        val root = layoutInflater.inflate(R.layout.activity_search, null, false)
        // The id of the first view that cannot be found is reported
        var missingId = R.id.activity_mask_view
        // Unlike the other lookups, this result is used without a cast.
        val maskView = ViewFinder.a(R.id.activity_mask_view, root)
        if (maskView != null) {
            missingId = R.id.btnOk
            // The btnOk result is only null-checked; it is not kept in the binding.
            if (ViewFinder.a(R.id.btnOk, root) as Button? != null) {
                missingId = R.id.containView
                val containView = ViewFinder.a(R.id.containView, root) as FrameLayout?
                if (containView != null) {
                    missingId = R.id.iv_clear
                    val ivClear = ViewFinder.a(R.id.iv_clear, root) as ImageView?
                    if (ivClear != null) {
                        missingId = R.id.iv_search
                        val ivSearch = ViewFinder.a(R.id.iv_search, root) as ImageView?
                        if (ivSearch != null) {
                            missingId = R.id.query
                            val query = ViewFinder.a(R.id.query, root) as EditText?
                            if (query != null) {
                                missingId = R.id.tabContainer
                                val tabContainer = ViewFinder.a(R.id.tabContainer, root) as FrameLayout?
                                if (tabContainer != null) {
                                    missingId = R.id.tabs
                                    val tabs = ViewFinder.a(R.id.tabs, root) as TabLayout?
                                    if (tabs != null) {
                                        missingId = R.id.toolbar
                                        val toolbar = ViewFinder.a(R.id.toolbar, root) as Toolbar?
                                        if (toolbar != null) {
                                            missingId = R.id.viewpager
                                            val viewpager = ViewFinder.a(R.id.viewpager, root) as ViewPager2?
                                            if (viewpager != null) {
                                                // The root is cast to ConstraintLayout here, so a
                                                // layout with a different root type fails with a
                                                // ClassCastException rather than the message below.
                                                return@lazy ActivitySearchBinding(
                                                    root as ConstraintLayout,
                                                    maskView,
                                                    containView,
                                                    ivClear,
                                                    ivSearch,
                                                    query,
                                                    tabContainer,
                                                    tabs,
                                                    toolbar,
                                                    viewpager
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full "package:type/entry" form, so a missing query view yields
        // a message ending in the full name of R.id.query.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }
    /**
     * A missing extra becomes an empty string rather than null, so the when in onCreate can
     * compare against it directly.
     */
    val sourceType by lazy {
        intent.getStringExtra(StringDecoder.decode("", "")) ?: ""
    }

    /**
     * Lazy, so in container mode the adapter and its four fragments are first built when
     * startActivityForResult asks for a page.
     */
    private val pagerAdapter by lazy { PagerAdapter(this) }

    var isHandled = false
    /**
     * -1 means no page has been recorded; startActivityForResult treats any negative value as page
     * 0.
     */
    var selectedTab: Int = -1
    /**
     * Stays null in pager mode, so onBackPressed then has nothing to notify.
     */
    var audioFragment: AudioPickFragment? = null
    /**
     * Every touch goes to the keyboard helper together with the query field before normal
     * dispatch, and the result of the normal dispatch is returned unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        KeyboardVisibilityListener.handleTouchOutside(ev, binding.query)
        return super.dispatchTouchEvent(ev)
    }

    companion object Launcher {
        /**
         * 来源类型常量
         * source type constants
         */
        @JvmField
        val SOURCE_A: String = StringDecoder.decode("", "")
        @JvmField
        val SOURCE_B: String = StringDecoder.decode("", "")
        @JvmField
        val SOURCE_C: String = StringDecoder.decode("", "")
        @JvmField
        val SOURCE_D: String = StringDecoder.decode("", "")
        @JvmField
        val SOURCE_E: String = StringDecoder.decode("", "")

        /**
         * 启动参数常量
         * launch parameter constants
         */
        @JvmField
        val EXTRA_POSITION: String = StringDecoder.decode("", "")

        /**
         * 结果参数常量
         * result parameter constants
         */
        @JvmField
        val RESULT_TYPE: String = StringDecoder.decode("", "")

        @JvmField
        val RESULT_PATH: String = StringDecoder.decode("", "")

        @JvmField
        val RESULT_NAME: String = StringDecoder.decode("", "")

        @JvmField
        val RESULT_EXTRA: String = StringDecoder.decode("", "")

        /**
         * 创建 Intent 的静态方法
         * static methods for creating Intent
         */
        fun create(
            context: Context,
            title: String?,
            tempPath: String,
            sort: SortStatus,
            limitSize: Int = 0,
            isPickMsc: Boolean = true,
            sourceType: String? = null,
            playAudios: ArrayList<out Parcelable>? = null,
            position: Int? = null,
            selectedPath: String? = null,
            selectedName: String? = null
        ): Intent {
            // title, tempPath, sort, limitSize and isPickMsc are always written, with title
            // written even when null. Each of the remaining arguments adds its extra only when
            // non-null, so the receiver sees its own default for an absent one.
            return Intent(context, SearchActivity::class.java).apply {
                putExtra(StringDecoder.decode("", ""), title)
                putExtra(StringDecoder.decode("", ""), tempPath)
                putExtra(StringDecoder.decode("", ""), sort)
                putExtra(StringDecoder.decode("", ""), limitSize)
                putExtra(StringDecoder.decode("", ""), isPickMsc)
                sourceType?.let { putExtra(StringDecoder.decode("", ""), it) }
                playAudios?.let { putParcelableArrayListExtra(StringDecoder.decode("", ""), it) }
                position?.let { putExtra(StringDecoder.decode("", ""), it) }
                selectedPath?.let { putExtra(StringDecoder.decode("", ""), it) }
                selectedName?.let { putExtra(StringDecoder.decode("", ""), it) }
            }
        }

        /** The search opened from a page with its list: the songs, the slot type and the sound the slot has now. */
        fun createIntent(
            context: Context,
            sourceType: String,
            title: String?,
            sort: SortStatus,
            tempPath: String,
            playAudios: ArrayList<out Parcelable>,
            position: Int?,
            selectedName: String?,
            selectedPath: String?
        ): Intent = create(
            context, title, tempPath, sort, sourceType = sourceType, playAudios = playAudios, position = position,
            selectedPath = selectedPath, selectedName = selectedName
        )

        /**
         * 启动 Activity 的静态方法
         * static methods for starting Activity
         */
        fun start(
            context: Context,
            title: String?,
            tempPath: String,
            sort: SortStatus,
            limitSize: Int = 0,
            isPickMsc: Boolean = true
        ) = context.startActivity(
            create(
                context,
                title,
                tempPath,
                sort,
                limitSize,
                isPickMsc
            )
        )
    }

    /**
     * sendResult runs before super, while the fragment is still attached to the finishing
     * activity.
     */
    override fun onBackPressed() {
        audioFragment?.sendResult()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Integrity check: a mismatch aborts the app
        try {
            // Takes characters 1401 through 1431, 31 in all, since the end index is exclusive. A
            // shorter signature text throws, and the catch below turns that into an abort.
            val signature = IntegrityChecker.readSignature(this).substring(1401, 1432)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            // The clock's parity picks the check: an even millisecond compares a random-length
            // prefix, and an odd one compares both arrays in full.
            if (System.currentTimeMillis() % 2 == 0L) {
                // nextInt(0, n) throws when n is 0 or less, so an array shorter than 2 bytes ends
                // in the catch. For 31 bytes, n is 15, so checkUntil is between 0 and 14.
                val checkUntil = IntegrityChecker.random.nextInt(0, actual.size / 2)
                var index = 0
                var result = 0
                while (true) {
                    // Getting past checkUntil means every byte from 0 to checkUntil matched. Any
                    // index beyond either array's length throws and is handled by the catch.
                    if (index > checkUntil) {
                        // 134217728 equals 0x8000000, so the xor below gives 0 and no abort
                        // follows.
                        result = 134217728
                        break
                    }
                    if (actual[index] != expected[index]) {
                        // A mismatch leaves 16, and 16 xor 0x8000000 is 0x8000010, which is
                        // nonzero, so the check aborts.
                        result = 16
                        break
                    }
                    index++
                }
                if ((result xor 0x8000000) != 0) {
                    IntegrityChecker.abort()
                }
            } else if (!expected.contentEquals(actual)) {
                IntegrityChecker.abort()
            }
        } catch (e: Exception) {
            // Any exception during the check is printed and also aborts.
            e.printStackTrace()
            IntegrityChecker.abort()
        }
        SignatureGuard.check(this)
        // First use of binding; a missing view throws the NullPointerException built in the lazy
        // block.
        setContentView(binding.root)

        binding.toolbar.apply {
            ViewCompat.setOnApplyWindowInsetsListener(
                this,
                InsetsListener
            )
            setNavigationOnClickListener(BackClickListener(this@SearchActivity))
        }
        binding.query.apply {
            ViewBoundsUtil.applyHint(
                this,
                getString(R.string.search),
                g_2.b(R.dimen.sp_14, this),
                g_2.b(R.dimen.dp_3, this)
            )
            // showKeyboard is posted to run 500 ms later, after onCreate has returned.
            postDelayed(
                { showKeyboard() },
                500
            )
            addTextChangedListener(SearchTextWatcher(this@SearchActivity))
            setOnEditorActionListener(EditorActionListener())
            // SOURCE_D and SOURCE_E overwrite the R.string.search hint given to applyHint just
            // above; every other source keeps it.
            sourceType.let {
                if (it == SOURCE_D) {
                    binding.query.hint = getString(R.string.search_moodboard)
                } else if (it == SOURCE_E) {
                    binding.query.hint = getString(R.string.search_sound)
                }
            }
        }
        binding.ivClear.setOnClickListener(
            ClearClickListener(
                this@SearchActivity,
                0
            )
        )
        // With empty text the search icon shows and the clear icon is hidden.
        updateIcons("")
        KeyboardVisibilityListener(binding.root, this).listener = KeyboardCallback(this)

        // 根据来源类型决定使用不同的界面布局
        // Decide which interface layout to use based on the source type
        when (sourceType) {
            SOURCE_A,
            SOURCE_B,
            SOURCE_D,
            SOURCE_E -> {
                // 使用 containView 容器
                // Use the containView container
                binding.containView.visibility = View.VISIBLE
                // In container mode the pager and tabs are hidden and pagerAdapter is not attached
                // to the pager.
                binding.viewpager.visibility = View.GONE
                binding.tabContainer.visibility = View.GONE
                try {
                    val searchFragment = AudioPickFragment()
                    // The fragment gets every launching extra as its arguments.
                    searchFragment.arguments = intent.extras
                    // Stored before the commit so that onBackPressed can reach the fragment.
                    audioFragment = searchFragment
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.containView,
                            searchFragment,
                            BaseSearchFragment::class.java.simpleName
                        )
                        .commit()
                } catch (e: Exception) {
                    // A failure is only printed, which leaves the container empty.
                    e.printStackTrace()
                }
            }

            else -> {
                // 使用 ViewPager 界面
                // Use the ViewPager interface
                binding.containView.visibility = View.GONE
                binding.viewpager.visibility = View.VISIBLE
                binding.tabContainer.visibility = View.VISIBLE

                binding.viewpager.adapter = pagerAdapter
                // A limit of 5 covers all four pages, so pages stay created once they have been
                // built. From page 0, pages 1 to 3 are all within the limit.
                binding.viewpager.offscreenPageLimit = 5

                binding.viewpager.registerOnPageChangeCallback(PageChangeListener(this))
                // Only 0 to 3 match the four fragments. A value such as 7 or -1 is ignored, and
                // the pager stays on page 0.
                val startPosition = intent.getIntExtra(EXTRA_POSITION, 0)
                if (startPosition in 0..3) {
                    binding.viewpager.setCurrentItem(
                        startPosition,
                        false
                    )
                }

                val mediator = TabLayoutMediator(
                    binding.tabs, binding.viewpager, TabConfigStrategy(this@SearchActivity)
                )
                // attach creates one tab for each adapter item and keeps tab selection and page
                // selection in step.
                mediator.attach()

                // Both sides read the same dimension id, so the first tab's inset is the same size
                // in either text direction.
                val left = g_2.a(R.dimen.dp_14, this)
                val right = g_2.a(R.dimen.dp_14, this)
                // The first child of the TabLayout is taken as the row of tab views; if it is not
                // a ViewGroup, no margins change.
                val tabStrip = binding.tabs.getChildAt(0) as? ViewGroup
                if (tabStrip != null) {
                    for (i in 0 until tabStrip.childCount) {
                        val tabView = tabStrip.getChildAt(i)
                        val paddingParams = tabView.layoutParams as ViewGroup.MarginLayoutParams
                        // Only the first tab gets a margin, on its start side: left for
                        // left-to-right text and right for right-to-left. The last-tab branch
                        // changes nothing.
                        if (i == 0) {
                            paddingParams.setMargins(
                                if (DeviceUtils.isRtl(this)) 0 else left,
                                paddingParams.topMargin,
                                if (DeviceUtils.isRtl(this)) right else 0,
                                paddingParams.bottomMargin,
                            )
                        } else if (i == tabStrip.childCount - 1) {

                        }
                        // The params are assigned back to every tab, even tabs whose params were
                        // not changed; setLayoutParams also requests a new layout.
                        tabView.layoutParams = paddingParams
                    }
                }
            }
        }

        binding.maskView.setOnClickListener(MaskClickListener(this@SearchActivity, 0))
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including each return from another activity.
        Analytics.logScreen(StringDecoder.decode("", ""))
    }


    /**
     * Activity.startActivity also passes through this overload with requestCode -1, so any launch
     * first refreshes the current page if that page implements Refreshable. In container mode this
     * still builds pagerAdapter and looks at its page 0.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        val currentFragment = pagerAdapter.fragmentAt(if (selectedTab < 0) 0 else selectedTab)
        (currentFragment as? Refreshable)?.let { refreshable ->
            refreshable.reloadIfReady()
            refreshable.refreshData()
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    fun finishWithResult(
        path: String?,
        result: String?
    ) {
        // The type defaults to 1 when the launching Intent lacks it. The path and name are written
        // even when null, and the extra value is written only when present.
        val srcIntent = intent
        val type = srcIntent.getIntExtra(
            StringDecoder.decode("", ""),
            1
        )
        val musicId = srcIntent.getStringExtra(StringDecoder.decode("", ""))
        val resultIntent = Intent().apply {
            putExtra(
                RESULT_TYPE,
                type
            )
            putExtra(
                RESULT_PATH,
                path
            )
            putExtra(
                RESULT_NAME,
                result
            )
            musicId?.let { putExtra(RESULT_EXTRA, it) }
        }
        setResult(
            Activity.RESULT_OK,
            resultIntent
        )
        // finish follows setResult, so the caller receives this Intent as the result.
        finish()
    }

    /**
     * ViewPager适配器
     * ViewPager adapter
     */
    inner class PagerAdapter(activity: SearchActivity) :
        FragmentStateAdapter(
            activity.supportFragmentManager,
            activity.lifecycle
        ) {
        /**
         * The four pages are created once with the adapter. Each one gets the launching extras
         * plus, under a decoded key, the directory for its page: music, trim, merge or mix.
         */
        private val fragments = arrayListOf<Fragment>(
            SearchResultFragment().apply {
                arguments = intent.extras?.apply { putString(StringDecoder.decode("", ""), StoragePaths.musicDir) }
            },
            TrimFragment().apply {
                arguments = intent.extras?.apply { putString(StringDecoder.decode("", ""), StoragePaths.trimDir) }
            },
            MergeFragment().apply {
                arguments = intent.extras?.apply { putString(StringDecoder.decode("", ""), StoragePaths.mergeDir) }
            },
            MixFragment().apply {
                arguments = intent.extras?.apply { putString(StringDecoder.decode("", ""), StoragePaths.mixDir) }
            }
        )

        /**
         * getItemCount keeps positions within 0 to 3, so the fallback fragment, which carries only
         * the launching extras, is not reached through the pager.
         */
        override fun createFragment(position: Int) = fragments.getOrNull(position) ?: SearchResultFragment().apply { 
            arguments = intent.extras
        }

        override fun getItemCount() = fragments.size

        /**
         * Returns the instance createFragment hands out for that position. An out-of-range index
         * gives a new fragment that is not attached, so a Refreshable call on it touches no shown
         * page.
         */
        fun fragmentAt(pos: Int) = fragments.getOrNull(pos) ?: SearchResultFragment().apply {
            arguments = intent.extras
        }
    }

    /**
     * 更新图标显示
     * update icon display
     */
    fun updateIcons(text: String) {
        // The two tests agree, so exactly one icon shows: for "ab" the clear icon shows and the
        // search icon is hidden.
        val hasText = text.isNotEmpty()
        binding.ivSearch.visibility = if (hasText) View.GONE else View.VISIBLE
        binding.ivClear.visibility = if (text.length > 0) View.VISIBLE else View.GONE
    }
}
