/*
 * Shows an ad slot inside a list row. bind works out which ad sizes fit the row width and sets the
 * background image. When the view model, size list or adapter position has changed, it tears down
 * the previous AdManagerAdView and builds, sizes and loads a new one. The last bound model, size
 * list and position are kept in fields, so repeat binds (including the one fired on every layout
 * change) skip the reload. The live ad view is also kept in a field so the next reload can destroy
 * it first. The companion helpers mute the ad when it is created and again once it has loaded.
 */
package app.ui.items

import app.feed.diff.ListUpdater
import app.ads.AdProvider
import app.ads.ImageLoader
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import app.feed.decor.DarkThemeAware
import nz.co.obretor.news.R
import app.ui.ItemHolder
import app.ui.util.filterAdsByWidth
import ui.view.displaySize
import ui.view.hasText

class AdCard(
    private val adProvider: AdProvider,
    private val imageProvider: ImageLoader,
    parent: ViewGroup
) : ItemHolder<ViewGroup>(parent, R.layout.component_ad), ListUpdater<AdVmi>, DarkThemeAware {

    /**
     * Last model, size list and position that led to an ad load; bind compares against these to
     * decide whether to rebuild the ad.
     */
    private var currentVm: AdVmi? = null
    private var adSizes: List<AdSize>? = null
    private var lastAdapterPosition: Int = -1

    init {
        // Re-binds after every layout pass, so once the view has a real width the size choice in
        // bind uses it instead of the display width. The change check in bind keeps this from
        // reloading unless the sizes or position differ.
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            currentVm?.let { bind(it) }
        }
    }

    /**
     * False until a view model has been bound.
     */
    override val isDark: Boolean get() = currentVm?.isDarkTheme == true

    /**
     * Records which reserved container height was last applied (medium rectangle or banner), so
     * minimumHeight is only rewritten when switching between them. It starts true, so a first bind
     * offering a medium rectangle keeps the layout's own minimum height.
     */
    private var isMediumHeight = true

    override fun bind(vm: AdVmi) {
        val context: Context? = view.context
        // Uses the measured width once laid out, otherwise the display width (e.g. before the
        // first layout pass); context is asserted non-null here.
        val screenWidthPx: Int = view.width.takeIf { it != 0 } ?: context!!.displaySize(true).x
        val m = view.resources.getDimensionPixelSize(R.dimen.default_content_side_margin)
        // Example: a 1080px width with a 48px side margin leaves 984px for the ad.
        val adContainerWidth = screenWidthPx - (m * 2)

        var adFormats: List<Pair<AdSize, Boolean>> =
            adProvider.adSizesFor(sizes = vm.content.adSizes, isTablet = true, screenWidthPx)
        val filteredForLayout: List<Pair<AdSize, Boolean>> =
            adFormats.filterAdsByWidth(context!!, adContainerWidth)
        // If no format fits the container width, the unfiltered list is used instead of leaving
        // the slot with no sizes.
        adFormats = filteredForLayout.takeIf { it.isNotEmpty() } ?: adFormats

        val sizes = mutableListOf<AdSize>()
        for (adFormat: Pair<AdSize, Boolean> in adFormats) {
            sizes.add(adFormat.first)
        }

        // The background is only set while the image view is not yet visible, so once shown it is
        // not reloaded on later binds. A failed load falls back to the bundled ad_background
        // drawable, as does a model with no URL.
        if (vm.content.backgroundImageUrl.hasText()) {
            val ad = view.findViewById<AppCompatImageView>(R.id.adBackground)
            if (ad != null && ad.visibility != View.VISIBLE) {
                imageProvider.loadDrawable(
                    url = vm.content.backgroundImageUrl!!,
                    width = 0,
                    height = 0,
                    onFailure = {
                        ad.setImageResource(R.drawable.ad_background)
                        ad.visibility = View.VISIBLE
                    },
                    onSuccess = { _, drawable ->
                        ad.setImageDrawable(drawable)
                        ad.visibility = View.VISIBLE
                    }
                )
            }
        } else view.findViewById<AppCompatImageView>(R.id.adBackground)?.let {
            if (it.visibility != View.VISIBLE) {
                it.setImageResource(R.drawable.ad_background)
                it.visibility = View.VISIBLE
            }
        }

        // Equality-based check: any change in model, size list or row position rebuilds the ad,
        // while an identical rebind (such as one from the layout listener) leaves the loaded ad
        // alone.
        if (currentVm != vm || sizes != adSizes || adapterPosition != lastAdapterPosition) {
            // store for next time
            currentVm = vm
            adSizes = sizes
            lastAdapterPosition = adapterPosition

            val adContainer = view.findViewById<FrameLayout>(R.id.adContainer)!!
            // With an empty size list nothing is replaced, so any previous ad view stays in the
            // container.
            if (sizes.isNotEmpty()) {
                val hasMediumRect = sizes.firstOrNull { it == AdSize.MEDIUM_RECTANGLE } != null

                // replace the ad view
                val oldAd: AdManagerAdView? = this.adView
                // The previous ad is removed and destroyed before a new one is made, so only one
                // ad view lives in the container.
                if (oldAd != null) {
                    adContainer.removeAllViews()
                    oldAd.destroy()
                }

                when {
                    // a medium rectangle is available: reserve its height
                    hasMediumRect -> if (!isMediumHeight) {
                        isMediumHeight = true
                        adContainer.minimumHeight = adContainer.resources
                            .getDimensionPixelSize(R.dimen.ad_height_medium)
                    }

                    else -> {
                        // Banner height is only reserved when no medium rectangle is offered; if
                        // neither size is present, the current minimum height is kept.
                        val hasBanner = sizes.firstOrNull { it == AdSize.BANNER } != null
                        if (hasBanner && isMediumHeight) {
                            isMediumHeight = false
                            adContainer.minimumHeight = adContainer.resources
                                .getDimensionPixelSize(R.dimen.ad_height_banner)
                        }
                    }
                }

                val id = vm.content.adUnitId
                // The ad unit id is asserted non-null. A null result skips creating an ad view,
                // which leaves the container empty after the old ad was removed.
                val adUnitId = adProvider.resolveAdUnitId(idSuffix = id!!, canShowAds = false)

                if (adUnitId != null) {
                    // create, measure and listen for updates
                    val adView = AdManagerAdView(context)
                    adView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGrey))
                    adContainer.addView(
                        adView,
                        0,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                    adView.setAdUnitId(adUnitId)
                    // Muted before loading, and again by onAdLoaded after the load completes.
                    adView.silenceAd()

                    adView.setAdListener(object : AdListener() {
                        override fun onAdLoaded() {
                            adView.onAdLoaded()
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            super.onAdFailedToLoad(error)
                        }


                    })

                    this.adView = adView
                    // Only formats whose flag is false are used to reserve space. Sorting by
                    // ascending height makes first() the shortest of them, e.g. a 50dp banner
                    // ahead of a 250dp medium rectangle.
                    val sortedFormats = adFormats
                        .filter { it.second == false }
                        .sortedBy { it.first.height }

                    if (sortedFormats.isNotEmpty()) {
                        val biggestAd = sortedFormats.first()
                        // Converts the dp size to pixels with the display density.
                        adView.minimumHeight = biggestAd.first.getHeightInPixels(context)
                        adView.minimumWidth = biggestAd.first.getWidthInPixels(context)
                    } else {
                        // reset in case we previously had some to reserve space for
                        adView.minimumHeight = 0
                        adView.minimumWidth = 0
                    }

                    // Every size that survived the width filter is offered to the request, not
                    // only the one used to reserve space.
                    adView.setAdSizes(*sizes.toTypedArray())
                    adView.loadAd(adProvider.buildRequest(vm.content.adTargeting, vm.screenId))
                }
            }
        }
    }

    companion object {
        /**
         * Called from the ad listener, so the ad is silenced again once it has loaded.
         */
        fun AdManagerAdView.onAdLoaded() {
            silenceAd()
        }

        fun AdManagerAdView.silenceAd() {
            isSoundEffectsEnabled = false
            // The safe call skips muting when no video controller is returned; sound effects are
            // turned off either way.
            videoController?.mute(true)
        }
    }

    /**
     * Current ad view; set whenever one is created, so the next reload can remove and destroy it.
     */
    private var adView: AdManagerAdView? = null
}
