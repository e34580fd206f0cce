/*
 * Robolectric tests of the story gallery and the fullscreen image screen, run on the local-server
 * app with a 400 by 3000 dp screen. The first test navigates from a story into its gallery, pages
 * to another image, and recreates the activity to check that the page index comes back. The second
 * clicks an image inside a story, found by its caption. Every check polls with awaitUntil because
 * the content loads from the server asynchronously.
 */
package nz.co.obretor.news

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.story.nav.StoryFragmentDirections
import nz.co.obretor.news.ui.gallery.FullscreenImageFragment
import nz.co.obretor.news.ui.gallery.GalleryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class, qualifiers = "w400dp-h3000dp")
class GalleryTest {

    private fun caption(gallery: GalleryFragment): String =
        gallery.requireView().requireViewById<TextView>(R.id.fullscreenGallery_image_caption).text.toString()

    @Test
    fun galleryShowsItsImagesAndKeepsTheIndexWhenRecreated() {
        val controller = openMain()
        val main = controller.get()
        main.openStory("harbour-walkway-approved")
        main.nav.navigate(StoryFragmentDirections.actionToGallery("harbour-walkway-approved", "gallery-harbour"))
        // Safe calls yield 0 while the gallery or its pager adapter does not exist yet, so the
        // poll keeps waiting through navigation instead of throwing.
        awaitUntil { ((main.current() as? GalleryFragment)?.view?.findViewById<ViewPager2>(R.id.gallery_pager)?.adapter?.itemCount ?: 0) > 0 }
        val gallery = main.current() as GalleryFragment
        val pager = gallery.requireView().requireViewById<ViewPager2>(R.id.gallery_pager)
        assertEquals(4, pager.adapter!!.itemCount)
        awaitUntil { "Harbour view 2" in caption(gallery) }

        pager.currentItem = 2
        // Moving the pager to index 2 must change the shared caption to the fourth view.
        awaitUntil { "Harbour view 4" in caption(gallery) }

        // recreate rebuilds the activity, so the old gallery reference is stale; the restored
        // gallery is looked up again through the new activity.
        controller.recreate()
        val again = controller.get()
        awaitUntil { ((again.current() as? GalleryFragment)?.view?.findViewById<ViewPager2>(R.id.gallery_pager)?.adapter?.itemCount ?: 0) > 0 }
        val restored = again.current() as GalleryFragment
        awaitUntil { "Harbour view 4" in caption(restored) }
        assertEquals(2, restored.requireView().requireViewById<ViewPager2>(R.id.gallery_pager).currentItem)
    }

    @Test
    fun tappingAStoryImageOpensItFullscreenWithItsCaption() {
        val main = openMain().get()
        val story = main.openStory("harbour-walkway-approved")
        val caption = "The harbour edge where the path will run."
        awaitUntil { findText(story.requireView(), caption) != null }
        (findText(story.requireView(), caption)!!.parent as View).performClick()
        awaitUntil { (main.current() as? FullscreenImageFragment)?.view != null }
        val image = main.current() as FullscreenImageFragment
        awaitUntil { caption in image.requireView().requireViewById<TextView>(R.id.fullscreenGallery_image_caption).text.toString() }
        assertTrue(image.requireView().requireViewById<View>(R.id.fullscreenGallery_image).visibility == View.VISIBLE)
    }
}
