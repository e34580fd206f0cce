/*
 * Robolectric tests of ContentItemMapper, which turns server content items into list rows
 * identified by their layoutResId. Each test builds a mapper, passes a list of items to mapContent
 * and checks the order and type of the rows that come back. The items come from the home section
 * JSON stub or are built in code with the story helper. The first test compares resource entry
 * names rather than ids, so a failure prints readable names.
 */
package app.feed.decor

import android.app.Application
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.ui.items.BasicStoryItem
import app.ui.items.FeatureStoryVmi
import app.ui.items.LifeStoriesGroupItem2
import app.ui.items.RelatedArticlesVmi
import app.ui.items.TextVmi
import com.google.firebase.FirebaseApp
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ContentItem
import nz.co.obretor.news.data.model.content.HeadingItem
import nz.co.obretor.news.data.model.content.RelatedArticlesTile
import nz.co.obretor.news.data.model.content.StoryItem
import nz.co.obretor.news.data.model.content.StringItem
import nz.co.obretor.news.data.source.SourceProvider
import nz.co.obretor.news.data.source.http.dto.SectionResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentItemMapperTest {

    /**
     * The Robolectric application supplies the resources that the formatter, the mapper and the
     * view-type lookups all read.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val timeProvider = RelativeTimeFormatter(app.resources)

    /**
     * Only the second flag, firstItemHighlighted, can vary here; every other argument is fixed.
     */
    private fun mapper(firstItemHighlighted: Boolean = false) = ContentItemMapper(
        false, firstItemHighlighted, false, app.resources, timeProvider, null, ImageLoader(app), null,
        null, null, null, null, null, null, null
    )

    /**
     * The story id, the headline suffix and the item key all equal id, so each row can be traced
     * back to its input through storyId.
     */
    private fun story(type: ContentItem.Type, id: String) =
        StoryItem(type, StoryItem.Content(storyId = id, headline = "Headline $id", category = "Local"), id)

    @Test
    fun homeSectionRowsComeInTheServersOrder() {
        // FirebaseApp is initialised before SourceProvider is built, and its Moshi instance is
        // used so the stub is parsed with the app's own adapters.
        val moshi = FirebaseApp.initializeApp(app).let { SourceProvider(app, timeProvider).moshi }
        // The path is relative to the working directory of the test run.
        val json = File("stubs/server/newsserver/data/sections/home.json").readText()
        val response = moshi.adapter(SectionResponse::class.java).fromJson(json)!!

        // The call passes the section's own id and DeepLinkSource.SECTION, so rows are built as
        // they would be for a section list.
        val rows = mapper().mapContent(response.content!!, true, null, null, "home", DeepLinkSource.SECTION, true)

        // Ads, headings, footers and group rows sit between the stories at the places the stub
        // puts them, so a dropped or reordered item fails this single assertion.
        assertEquals(
            listOf(
                R.id.viewType_storyItem_hero, R.id.viewType_storyItem_feature,
                R.id.viewType_storyItem_basic, R.id.viewType_storyItem_basic,
                R.id.viewType_ad, R.id.viewType_sectionHeading,
                R.id.viewType_storyItem_basic, R.id.viewType_storyItem_basic,
                R.id.viewType_storyItems_heroGroup, R.id.viewType_sectionFooter,
                R.id.viewType_inDepth_home,
                R.id.viewType_storyItem_popular, R.id.viewType_storyItem_popular,
                R.id.viewType_ad, R.id.viewType_category_topStories,
                R.id.viewType_storyItem_latest, R.id.viewType_storyItem_latest,
                R.id.viewType_storyItems_lifeGroup, R.id.viewType_delineator,
                R.id.viewType_storyItem_basic, R.id.viewType_button_secondary,
                R.id.viewType_ad_taboola,
            ).map { app.resources.getResourceEntryName(it) },
            rows.map { app.resources.getResourceEntryName(it.layoutResId) }
        )
        assertEquals("harbour-walkway-approved", (rows[0] as app.ui.items.StoryItemVmi).content.storyId)
    }

    @Test
    fun unknownTypesAndHeadingsWithoutTextArePassedOver() {
        // The list holds an unknown type, a heading with null text, a heading with text and one
        // body text; only the last two should become rows.
        val contents = listOf(
            ContentItem.UnknownItem("weather-widget", "w1"),
            HeadingItem(HeadingItem.Content(text = null, level = 2), "h1"),
            HeadingItem(HeadingItem.Content(text = "Sub heading", level = 2), "h2"),
            StringItem(ContentItem.Type.StoryText, "Body text", "t1"),
        )

        val rows = mapper().mapContent(contents, storyId = "s", sectionBehaviour = DeepLinkSource.STORY, isArticle = true)

        // Four inputs give two rows: the unknown item and the heading without text yield nothing,
        // and the level 2 heading maps to heading_2.
        assertEquals(listOf(R.id.viewType_heading_2, R.id.viewType_story_text), rows.map { it.layoutResId })
        assertEquals("Body text", (rows[1] as TextVmi).text.toString())
    }

    @Test
    fun firstNormalStoryIsHighlightedAndLifeStoriesShareOneGroup() {
        // A normal story, two life stories side by side, then another normal story.
        val contents = listOf(
            story(ContentItem.Type.StoryNormal, "a"),
            story(ContentItem.Type.LifeStories, "b"),
            story(ContentItem.Type.LifeStories, "c"),
            story(ContentItem.Type.StoryNormal, "d"),
        )

        // With firstItemHighlighted set, the first StoryNormal becomes a feature row and the later
        // one stays basic.
        val rows = mapper(firstItemHighlighted = true)
            .mapContent(contents, storyId = "home", sectionBehaviour = DeepLinkSource.SECTION, isArticle = true)

        assertTrue(rows[0] is FeatureStoryVmi)
        // The two adjacent life stories collapse into one group row that keeps their input order,
        // so four inputs give three rows.
        assertEquals(listOf("b", "c"), (rows[1] as LifeStoriesGroupItem2).lifeStoryItems.map { it.content.storyId })
        assertTrue(rows[2] is BasicStoryItem)
        assertEquals(3, rows.size)
    }

    @Test
    fun relatedArticlesMapTheirInnerItemsAndOpenStoriesThroughTheRelatedListener() {
        // Records each story id that the related listener is asked to open.
        val opened = mutableListOf<String>()
        val related = object : StoryClickListener {
            override fun openStory(storyId: String, autoPlay: Boolean, additional: nz.co.obretor.news.data.model.Additional?) {
                opened += storyId
            }
        }
        // The related listener goes in the twelfth argument; every other argument matches the
        // mapper helper with highlighting off.
        val mapper = ContentItemMapper(
            false, false, false, app.resources, timeProvider, null, ImageLoader(app), null,
            null, null, null, related, null, null, null
        )
        val tile = RelatedArticlesTile(
            listOf(story(ContentItem.Type.StoryHero, "r1"), ContentItem.UnknownItem("poll", "p"), StringItem(ContentItem.Type.IntroText, "Intro", "i")),
            "related"
        )

        // The heading after the tile has level 6, and its expected row is heading_5.
        val rows = mapper.mapContent(listOf(tile, HeadingItem(HeadingItem.Content(text = "Deep", level = 6), "h")), storyId = "s", sectionBehaviour = DeepLinkSource.STORY, isArticle = true)

        val inner = (rows[0] as RelatedArticlesVmi).items
        // Inside the tile, the hero story becomes a basic row, the unknown item is dropped and the
        // intro text keeps its own view type.
        assertEquals(listOf(R.id.viewType_storyItem_basic, R.id.viewType_intro_text), inner.map { it.layoutResId })
        (inner[0] as BasicStoryItem).onClickListener.openStory("r1", false, null)
        // Calling the inner row's listener reaches the related listener passed to the constructor.
        assertEquals(listOf("r1"), opened)
        assertEquals(R.id.viewType_heading_5, rows[1].layoutResId)
    }
}
