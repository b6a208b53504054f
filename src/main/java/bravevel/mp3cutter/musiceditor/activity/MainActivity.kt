/*
 * Hosts the home screen and passes touch, intent and lifecycle events on to its fragments.
 * onCreate runs two byte comparisons through AppChecker and PackageChecker, builds the binding by
 * hand from the inflated layout, and installs a HomeFragment through setupContent. It then
 * attaches a PermissionFragment, gives it startup and init callbacks, and asks it for the
 * permission named by DeviceInfo. dispatchTouchEvent, startActivityForResult, onNewIntent and
 * isOnFirstPage all walk the same chain: the HomeFragment's pager, then the OutputTabsFragment
 * page, then that page's current PlayerFragment tab.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ads2.AdManager
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.delete.DeleteHelper
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import base.BaseActivity
import app.listeners.MainActivityInitAction
import app.listeners.MainActivityStartupAction
import callbacks.PermissionRetryRunnable
import appcontext.AppContextHolder
import databinding.ActivityMainBinding
import strings.StringDecoder
import helpers.AnimationLoader
import helpers.UriHandler
import permission.PermissionFragment
import permission.PermissionHelper
import app.progress.ProgressManager
import security.AppChecker
import state.AppState
import tracking.StartupTracker
import ui.HomeFragment
import app.ui.OutputTabsFragment
import app.ui.PlayerFragment
import app.ui.util.ConsentManager
import app.ui.util.DeviceInfo
import app.ui.util.isFragmentUnusable
import verify.PackageChecker
import java.lang.ref.WeakReference
import kotlin.math.abs

class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate before setContentView, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * The tag is the class simple name, the same tag setupContent uses when it adds HomeFragment.
     * The lazy block runs once, on the first getHomeFragment call, and every later call returns
     * that first result, including a null one.
     */
    private val fragmentLazy: Lazy<Fragment?> = lazy {
        supportFragmentManager.findFragmentByTag(HomeFragment::class.java.simpleName)
    }

    /**
     * Lets onResume skip the progress update on the first resume after creation.
     */
    var firstResume = true

    init {
        // Loads a native library when the instance is constructed, before onCreate runs.
        System.loadLibrary(StringDecoder.e("", ""))
    }

    /**
     * Records gesture deltas on the visible PlayerFragment and then always passes the event to
     * super, so this tracking never consumes a touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val homeFragment = getHomeFragment() as HomeFragment?
        if (homeFragment != null) {
            // The binding!! calls throw if the HomeFragment's view binding is null at the moment a
            // touch arrives.
            val adapter = homeFragment.binding!!.viewPager.adapter as HomeFragment.HomePagerAdapter
            val fragment = adapter.getFragment(homeFragment.binding!!.viewPager.currentItem)
            if (fragment is OutputTabsFragment) {
                if (!fragment.isFragmentUnusable(fragment.binding)) {
                    val tabsAdapter = fragment.binding!!.viewpager.adapter
                    if (tabsAdapter is OutputTabsFragment.TabsPagerAdapter) {
                        val tab =
                            tabsAdapter.getFragment(fragment.binding!!.viewpager.currentItem)
                        if (tab is PlayerFragment) {
                            when (ev?.action) {
                                MotionEvent.ACTION_DOWN -> {
                                    tab.touchStartX = ev!!.x
                                    tab.touchStartY = ev.y
                                }

                                MotionEvent.ACTION_MOVE -> {
                                    // Example: a down at (100, 200) and a move to (110, 260) give
                                    // deltaX 10 and deltaY 60.
                                    tab.deltaX = ev!!.x - tab.touchStartX
                                    tab.deltaY = ev.y - tab.touchStartY

                                    // Only vertical swipes longer than the slop are handled
                                    if (abs(tab.deltaY) > abs(tab.deltaX) && abs(tab.deltaY) > tab.touchSlop) {
                                        // A downward swipe calls onSwipe(true) only when
                                        // swipeDownTarget is set, while an upward swipe always
                                        // calls onSwipe(false). With the numbers above, a slop
                                        // below 60 makes it a downward swipe.
                                        if (tab.deltaY > 0) {
                                            if (tab.swipeDownTarget != null) {
                                                tab.onSwipe(true)
                                            }
                                        } else {
                                            tab.onSwipe(false)
                                        }
                                    }
                                }

                                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                    // Clearing the deltas means the next gesture starts measuring
                                    // from zero.
                                    tab.deltaX = 0f
                                    tab.deltaY = 0f
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        /**
         * Intent extra keys read by onNewIntent. Their values come from StringDecoder when the
         * class loads.
         */
        @JvmField
        val PAGE_EXTRA: String = StringDecoder.e("", "")
        @JvmField
        val ID_EXTRA: String = StringDecoder.e("", "")
        @JvmField
        val POSITION_EXTRA: String = StringDecoder.e("", "")

        init {
            StringDecoder.e("", "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Compares a slice of the source read by AppChecker with the expected bytes
        try {
            // Takes the 31 characters at index 921 up to 952 of the source string. A shorter
            // string makes substring throw, and the catch block then calls fail.
            val obf = AppChecker.readSource(this)
            val realString = obf.substring(921, 952)
            val bytesA = realString.toByteArray(Charsets.UTF_8)
            val bytesB = "".toByteArray(Charsets.UTF_8)

            // The parity of the clock picks the mode. An even millisecond compares only indexes
            // 0..mid, where mid is random in [0, size/2). An odd one compares the whole arrays.
            if (System.currentTimeMillis() % 2L == 0L) {
                val mid = AppChecker.random.nextInt(0, bytesA.size / 2)
                var flag = 0
                for (i in 0..mid) {
                    // flag ends as 0x08000000 only if every compared byte matched. A mismatch at i
                    // = 0 sets 0x10, and 0x10 xor 0x08000000 is nonzero, so fail is called.
                    if (bytesA[i] != bytesB[i]) {
                        flag = 0x10
                        break
                    } else flag = 0x08000000
                }
                if ((flag xor 0x08000000) != 0) {
                    AppChecker.fail()
                }
            } else {
                if (!bytesB.contentEquals(bytesA)) {
                    AppChecker.fail()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppChecker.fail()
        }
        // Same comparison against the source read by PackageChecker
        try {
            // Same check as above, on characters 1349 up to 1380 of the PackageChecker source,
            // with failures reported to PackageChecker.
            val obf = PackageChecker.readSource(this)
            val realString = obf.substring(1349, 1380)
            val bytesA = realString.toByteArray(Charsets.UTF_8)
            val bytesB = "".toByteArray(Charsets.UTF_8)

            if (System.currentTimeMillis() % 2L == 0L) {
                val mid = PackageChecker.random.nextInt(0, bytesA.size / 2)
                var flag = 0
                for (i in 0..mid) {
                    if (bytesA[i] != bytesB[i]) {
                        flag = 0x10
                        break
                    } else flag = 0x08000000
                }
                if ((flag xor 0x08000000) != 0) {
                    PackageChecker.fail()
                }
            } else {
                if (!bytesB.contentEquals(bytesA)) {
                    PackageChecker.fail()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PackageChecker.fail()
        }
        // Inflated without a parent, and the two containers are found by id. missingId starts as
        // ad_container and only switches to fragment_container once the ad container is found, so
        // the exception names the lookup that failed.
        val view = this.layoutInflater.inflate(R.layout.activity_main, null, false)
        var missingId = R.id.ad_container
        val adContainer = views.ViewFinder.a(R.id.ad_container, view) as FrameLayout?
        val fragmentContainer = if (adContainer != null) {
            missingId = R.id.fragment_container
            views.ViewFinder.a(R.id.fragment_container, view) as FrameLayout?
        } else {
            null
        }
        if (adContainer == null || fragmentContainer == null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException(StringDecoder.e("", "") + resourceName)
        }
        val root = view as ConstraintLayout
        // The binding is built from the root and both containers and stored before the layout is
        // shown.
        val inflate = ActivityMainBinding(root, adContainer, fragmentContainer)
        StringDecoder.e("", "")
        this.binding = inflate
        setContentView(root)
        // A WeakReference does not keep the activity alive, so ProgressManager can outlive a
        // destroyed activity without holding it.
        ProgressManager.holderLazy.value.activity = WeakReference(this)

        AudioSyncService.controller.start(this)

        // The home screen is installed before the permission fragment is attached.
        setupContent()

        // Ads are turned off while the permission is missing. This method only ever sets the flag
        // to false.
        if(checkSelfPermission(DeviceInfo.permission()) != PackageManager.PERMISSION_GRANTED){
            AdManager.adsEnabled = false
        }

        val fm: FragmentManager? = supportFragmentManager
        val manage = DeviceInfo.permission()
        StringDecoder.e("", "")
        val initAction = MainActivityInitAction(this)

        val startupAction = MainActivityStartupAction(this, savedInstanceState)
        val tag = PermissionHelper.FRAGMENT_TAG
        // An existing PermissionFragment under the tag, for example after recreation, is reused
        // instead of adding a duplicate. A new one is committed and executePendingTransactions
        // runs so it is attached before requestPermission.
        val existing = fm?.findFragmentByTag(tag)
        var sheet = existing as? PermissionFragment
        if (sheet == null) {
            sheet = PermissionFragment()
            if (fm != null) {
                val transaction = fm.beginTransaction()
                transaction.add(sheet, tag)
                transaction.commit()
            }
            fm?.executePendingTransactions()
        }
        // Callbacks are set on both reused and new fragments, before the request is made.
        sheet.startupCallback = startupAction
        sheet.initCallback = initAction
        sheet.requestPermission(manage, true)

        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The == true turns a missing network or missing capabilities into false, so only a Wi-Fi
        // transport counts.
        val active = connectivity.activeNetwork
            ?.let { connectivity.getNetworkCapabilities(it) }
            ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

        if (active) {
            AnimationLoader.keys.forEach { key ->
                val cm2 = ConsentManager.getInstance(AppContextHolder.application)
                // Loads each AnimationLoader key not yet flagged true in the ConsentManager
                // preferences.
                if (!cm2.prefs.getBoolean(key, false)) {
                    val ctx = applicationContext
                    AnimationLoader.load(ctx, key, null, null)
                }
            }
        }

        handleIncomingUri(intent)

        val tracker = StartupTracker()
        tracker.track(this)

        val cm = ConsentManager.getInstance(this)
        // When the checked key is absent, the user is marked new and StartVersion 22 and the
        // current time are stored, each through its own editor. Otherwise new_user is set to
        // false.
        if (!cm.prefs.contains(StringDecoder.e("", ""))) {
            val newUserEditor = cm.prefs.edit()
            newUserEditor.putBoolean("new_user", true)
            newUserEditor.apply()
            val versionEditor = cm.prefs.edit()
            versionEditor.putInt("StartVersion", 22)
            versionEditor.apply()
            val installTime = System.currentTimeMillis()
            val installEditor = cm.prefs.edit()
            installEditor.putLong("app_install_time", installTime)
            installEditor.apply()
        } else {
            val editor = cm.prefs.edit()
            editor.putBoolean("new_user", false)
            editor.apply()
        }

        StringDecoder.e("", "")

        // Written on every onCreate, whichever branch ran above.
        val enteredEditor = cm.prefs.edit()
        enteredEditor.putBoolean("hasNotEnteredMainActivity", false)
        enteredEditor.apply()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        val fragment = getHomeFragment()
        if (fragment != null
            && intent.action != StringDecoder.e("", "")
            && !AppState.keepPlaying
            && !DeleteHelper.isDeleting
        ) {
            val homeFragment = fragment as HomeFragment
            // Only a resumed HomeFragment whose current page is an added OutputTabsFragment, with
            // a player that reports canHandleSwipe, is touched.
            if (homeFragment.isResumed) {
                val adapter = homeFragment.binding!!.viewPager.adapter as HomeFragment.HomePagerAdapter
                val currentFragment = adapter.getFragment(homeFragment.binding!!.viewPager.currentItem)

                if (currentFragment is OutputTabsFragment
                    && currentFragment.isAdded
                ) {
                    val tabsAdapter = currentFragment.pagerAdapter

                    val playerFragment =
                        tabsAdapter.getFragment(currentFragment.binding!!.viewpager.currentItem) as? PlayerFragment
                    if (playerFragment != null && playerFragment.canHandleSwipe()) {
                        playerFragment.pausePlayer()
                        playerFragment.releaseView()
                    }
                }
            }
        }

        super.startActivityForResult(intent, requestCode, options)
    }

    /** Puts a fresh home screen in the fragment container. */
    fun setupContent() {
        try {
            // The back stack is popped first. Then one transaction removes whatever fills the
            // container and any fragment tagged as HomeFragment, and adds a fresh one.
            // commitNowAllowingStateLoss runs synchronously even after state is saved, and any
            // exception is printed and swallowed.
            clearBackStack()
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            StringDecoder.e("", "")
            fm.findFragmentById(R.id.fragment_container)?.let { ft.remove(it) }
            fm.findFragmentByTag(HomeFragment::class.java.simpleName)?.let { ft.remove(it) }
            Log.d(StringDecoder.e("", ""), StringDecoder.e("", ""))
            ft.add(R.id.fragment_container, HomeFragment(), HomeFragment::class.java.simpleName)
            ft.commitNowAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearBackStack() {
        try {
            val fm = supportFragmentManager
            val size = fm.backStackEntryCount
            if (size > 0) {
                val first = fm.getBackStackEntryAt(0)
                // With flags 0 the pop stops at the first entry and keeps it. Example: with three
                // entries, one remains.
                fm.popBackStackImmediate(first.id, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent)

        if (intent != null) {
            val page = intent.getIntExtra(PAGE_EXTRA, -1)
            // A page other than -1 and at most 1 selects that home page and returns early, so no
            // item selection or URI handling happens.
            if (page != -1 && page <= 1) {
                val homeFragment = getHomeFragment() as? HomeFragment
                homeFragment?.let {
                    try {
                        it.binding!!.viewPager.currentItem = page
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return
            }

            val position = intent.getIntExtra(POSITION_EXTRA, 0)
            val id = intent.getLongExtra(ID_EXTRA, -1)

            // With an id present, the item is selected on the HomeFragment and the tab position is
            // applied to pager page 1 when it is an OutputTabsFragment.
            if (id != -1L) {
                val homeFragment = getHomeFragment() as? HomeFragment
                homeFragment?.let {
                    it.selectItem(id)
                    val adapter = it.binding!!.viewPager.adapter as HomeFragment.HomePagerAdapter
                    val fragment = adapter.getFragment(1)
                    if (fragment is OutputTabsFragment) fragment.selectPage(position)
                }
            }

            // Runs for every new intent that did not return early above.
            handleIncomingUri(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped on the first resume. Later resumes send 384 while on the first home page and 128
        // otherwise.
        if (!firstResume) {
            if (isOnFirstPage()) {
                ProgressManager.update(384)
            } else {
                ProgressManager.update(128)
            }
        }
        firstResume = false

        if (checkSelfPermission(DeviceInfo.permission()) == PackageManager.PERMISSION_GRANTED) {
            val r = PermissionRetryRunnable()
            // Posted 3 seconds later on every resume while the permission is granted.
            binding.root.postDelayed(r, 3000L)
        }
    }

    fun getHomeFragment(): Fragment? = fragmentLazy.value

    /**
     * Returns false when there is no HomeFragment or it is not added.
     */
    fun isOnFirstPage(): Boolean {
        val homeFragment = getHomeFragment() as? HomeFragment
        return homeFragment?.let {
            it.isAdded && it.binding!!.viewPager != null && it.binding!!.viewPager.currentItem == 0
        } ?: false
    }

    fun handleIncomingUri(intent: Intent) {
        // One action takes the URI from the intent data, and the other takes it from a parcelable
        // extra. Other actions and null URIs are ignored.
        when (intent.action) {
            StringDecoder.e("", "") -> {
                val uri = intent.data
                uri?.let { UriHandler.handle(this, it) }
            }
            StringDecoder.e("", "") -> {
                val uri = intent.getParcelableExtra<Uri>(StringDecoder.e("", ""))
                uri?.let { UriHandler.handle(this, it) }
            }
        }
    }
}
