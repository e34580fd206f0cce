/*
 * Robolectric tests that open a section through the main activity and inspect two kinds of ad rows
 * in its list: a Google Ad Manager banner and a Taboola unit. The holderOf helper finds the first
 * list item of a given type and scrolls to it. It then waits until that row's view holder is
 * bound, because RecyclerView creates holders only for rows that are laid out. Each test then
 * reads the ad view from the row's adContainer and checks how it was set up.
 */
package nz.co.obretor.news

import androidx.recyclerview.widget.RecyclerView
import app.ui.items.AdCard
import app.ui.items.AdVmi
import app.ui.items.TaboolaAdViewHolder
import app.ui.items.TaboolaAdVmi
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.taboola.android.TBLClassicUnit
import nz.co.obretor.news.ui.section.SectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class AdsTest {

    /** Scrolls the row of the first item of type [T] into view and returns its holder. */
    private inline fun <reified T> SectionFragment.holderOf(): RecyclerView.ViewHolder {
        // The position comes from the view model's current items and is then used as the adapter
        // position.
        val position = viewModel.items.value!!.indexOfFirst { it is T }
        recyclerView().scrollToPosition(position)
        awaitUntil { recyclerView().findViewHolderForAdapterPosition(position) != null }
        return recyclerView().findViewHolderForAdapterPosition(position)!!
    }

    @Test
    fun adsBlockRowRequestsAnAdWithTheSectionsKeysAndSizes() {
        val section = openSection(startMain(), "local")
        // The ad view is the first child that the card put into its adContainer.
        val card = section.holderOf<AdVmi>() as AdCard
        val container = card.itemView.findViewById<android.widget.FrameLayout>(R.id.adContainer)!!
        val adView = container.getChildAt(0) as AdManagerAdView

        assertEquals("/0000/tallowmere/local", adView.getAdUnitId())
        val request = adView.lastRequest!!
        // Custom targeting carries the section id and the slot position.
        assertEquals(mapOf("section" to "local", "pos" to "1"), request.customTargeting)
        // Only the presence of a correlator in the AdMob extras is checked, not its value.
        assertNotNull(request.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("correlator"))
        // The sizes are compared as an ordered list.
        assertEquals(listOf(AdSize(300, 250), AdSize(320, 50)), adView.getAdSizes())

        // The stand-in answers "no fill": the card's listener leaves the card and its ad view in place.
        assertFalse(adView.isDestroyed)
        assertTrue(adView.parent === container)
    }

    @Test
    fun taboolaRowCreatesAUnitForTheRemoteConfigPublisher() {
        val section = openSection(startMain(), "community")
        val holder = section.holderOf<TaboolaAdVmi>() as TaboolaAdViewHolder
        val unit = holder.itemView.findViewById<android.widget.FrameLayout>(R.id.adContainer)!!.getChildAt(0) as TBLClassicUnit

        // The publisher name is read from the Taboola SDK's global publisher info rather than from
        // the unit.
        assertEquals("news-app-publisher", com.taboola.android.Taboola.publisherInfo!!.publisherName)
        // The section id ends the page URL; the page type, placement, mode and dark-mode flag are
        // checked as fixed values.
        assertEquals("https://www.news.example/section/community", unit.page.pageUrl)
        assertEquals("category", unit.page.pageType)
        assertEquals("Below Article Thumbnails", unit.placementName)
        assertEquals("thumbnails-a", unit.mode)
        assertEquals("false", unit.unitExtraProperties["darkMode"])
    }
}
