package sc

import ads.AdBanner
import ads.FirstAdManager
import ads.SecondAdManager

/** The screens' ad slots and the manager that fills them. */
object AdRegistry {
    val adViews: MutableMap<String, AdBanner> = HashMap()

    interface Manager {
        fun requestAd(key: String)

        fun showAd(key: String, force: Boolean, action: () -> Unit)

        fun loadAd(key: String, action: () -> Unit)
    }

    /** Fills a slot from the first waterfall, then the second one, each falling through its own ids. */
    var manager: Manager? = object : Manager {
        override fun requestAd(key: String) {
            val banner = adViews[key] ?: return
            when {
                FirstAdManager.isReady() -> FirstAdManager.showAd(banner.activity, banner.parent)
                SecondAdManager.isReady() -> SecondAdManager.showAd(banner.activity, banner.parent)
                else -> {
                    FirstAdManager.loadAd(banner.activity)
                    SecondAdManager.loadAd(banner.activity)
                }
            }
        }

        override fun showAd(key: String, force: Boolean, action: () -> Unit) {
            requestAd(key)
            action()
        }

        override fun loadAd(key: String, action: () -> Unit) {
            val banner = adViews[key]
            if (banner != null) FirstAdManager.loadAd(banner.activity)
            action()
        }
    }
}
