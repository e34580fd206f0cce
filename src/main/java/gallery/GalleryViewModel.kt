/*
 * Loads one gallery from a story and exposes its images, the selected index, a heading and an HTML
 * caption as LiveData for a pager. loadContent fetches the story, finds the gallery matching
 * galleryId, stores analytics fields, and posts the images, heading and saved index.
 * onPageSelected then tracks the chosen image with those fields and rebuilds the caption. dismiss
 * writes the current index back to the summary repository under the gallery id.
 */
package gallery

import android.content.res.Resources
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.content.NewsRepository
import app.content.SummaryRepository
import app.tasks2.requireField
import app.ui.content.BaseContentViewModel
import app.ui.gallery.StoryGalleryVmi
import app.ui.util.buildCaption
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import livedata.toLiveData
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ArticleTopperItem
import nz.co.obretor.news.data.model.content.ImageItem
import nz.co.obretor.news.data.source.http.dto.GalleryItem

class GalleryViewModel(
    private val galleryId: String?,
    private val storyId: String,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources,
    private val analyticsProvider: AnalyticsTracker
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {
    private val currentIndex = MutableLiveData<Int>()
    private val images = MutableLiveData<List<ImageItem>>(emptyList())
    val currentIndexLive: LiveData<Int> = currentIndex.toLiveData()
    var imagesLive: LiveData<List<ImageItem>> = images.toLiveData()
    val heading = MutableLiveData<String?>()
    val caption = MutableLiveData<CharSequence?>()

    private var analyticsSection: String? = null
    private var analyticsSubsection: String? = null
    private var analyticsContentType: String? = null

    fun dismiss() {
        // With no index selected yet, 1 is saved. loadContent posts this saved value on the next
        // load.
        summaryRepository.setGalleryImageIndex(currentIndex.value ?: 1, galleryId)
        clearError()
    }

    fun onPageSelected(index: Int) {
        val images = images.value

        // Nothing happens when images is null. An out-of-range index skips tracking and the
        // caption but still posts the index.
        if (images != null) {
            images.getOrNull(index)?.let {
                it.content?.let { imageContent ->
                    analyticsProvider.trackGalleryImage(
                        analyticsSection,
                        imageContent.imageUrl,
                        imageContent.source,
                        index + 1,
                        images.size,
                        true,
                        analyticsSubsection,
                        analyticsContentType,
                        storyId
                    )
                }
            }

            currentIndex.postValue(index)
            images.getOrNull(index)?.content?.let { imageContent ->
                val source = resources.buildCaption(imageContent.caption, imageContent.source)
                // The caption string resource receives the position, the count and the combined
                // caption and source, then is parsed as HTML in legacy mode.
                caption.postValue(
                    HtmlCompat.fromHtml(
                        resources.getString(
                            R.string.gallery_image_caption,
                            index.plus(1).toString(),
                            images.size.toString(),
                            source
                        ),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )
            }
        }
    }

    override fun loadContent() {
        contentRepository.fetchStory(storyId).subscribe({ response ->
            val content = response.content.requireField("content")

            // A gallery featured in an article topper is searched like a top-level gallery
            val galleryContent = content
                .map { if (it is ArticleTopperItem && it.content.featuredContent is GalleryItem) it.content.featuredContent else it }
                .find { it is GalleryItem && it.id == galleryId }
                ?.content

            // When nothing matches galleryId, or the match's content is not GalleryItem.Content,
            // the error is cleared and nothing is posted.
            if (galleryContent is GalleryItem.Content) {
                // This value is null if any link in the chain of additional analytics properties
                // is missing.
                val environment = response.additional
                    ?.legacyAnalyticsConfig
                    ?.baseProperties
                    ?.get("environment")
                val vmi = StoryGalleryVmi(
                    source = galleryContent.source,
                    caption = galleryContent.caption,
                    items = galleryContent.items,
                    onClickListener = null,
                    articleTitle = response.heading,
                    environment = environment,
                    screenId = storyId
                )

                // These fields are set before the images are posted, so any tracking that follows
                // already has them.
                this.analyticsSection = vmi.caption
                this.analyticsSubsection = vmi.articleTitle
                this.analyticsContentType = vmi.environment
                this.images.postValue(vmi.items)
                this.heading.postValue(vmi.caption)

                // Restores the index that dismiss last saved for this gallery id.
                currentIndex.postValue(summaryRepository.getGalleryImageIndex(galleryId))
            } else {
                clearError()
            }
        }, {
            // A failed fetch is logged and recorded in Crashlytics, then the error is cleared.
            Firebase.crashlytics.log("Failed to load gallery data")
            Firebase.crashlytics.recordException(it)
            clearError()
        })
    }
}
