/*
 * Defines SearchServerApp, which adds an OkHttp interceptor to the local-server app's source
 * provider. The interceptor records the query string of each search request and answers the query
 * people itself. Also defines SearchTest, which opens the search screen before each test and
 * drives it by setting the search box text. Results are read as row texts, and the chosen
 * destination is read from the nav back stack. The recorded queries show which requests went out:
 * none for short text, one for quick typing, and one more per page.
 */
package nz.co.obretor.news

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppContainer
import java.time.Duration
import java.util.Collections
import nz.co.obretor.news.data.source.SourceProvider
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.search.SearchFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The local-server app with the search requests it sends recorded; the query "people" is answered
 * with a section and a reporter result, which the local server has none of.
 */
class SearchServerApp : App() {
    override fun onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET)
        // Unlike LocalServerApp, onCreate here leaves the click debounce alone; the test clears it
        // in its setup.
        super.onCreate()
    }

    override fun createProvider(): AppContainer = object : DependencyContainer() {
        override val sourceProvider: SourceProvider by lazy {
            // The endpoint is LocalServerApp's shared server, which starts on first use of its
            // lazy property.
            object : SourceProvider(context, relativeTimeFormatter, apiEndpoint = LocalServerApp.server.url) {
                override val httpClientBuilder: OkHttpClient.Builder by lazy {
                    OkHttpClient.Builder().addInterceptor { chain ->
                        val url = chain.request().url
                        // The query is stored raw, as in q=the&paginationId=2, and only for paths
                        // ending in /search/v1.
                        if (url.encodedPath.endsWith("/search/v1")) searches += url.query.orEmpty()
                        // For people, a built 200 response with the canned JSON is returned
                        // without chain.proceed, so the local server never sees that query; it was
                        // still recorded above.
                        if (url.queryParameter("q") == "people") {
                            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                                .body(PEOPLE.toResponseBody("application/json".toMediaType())).build()
                        } else chain.proceed(chain.request())
                    }
                }
            }
        }
    }.apply { start() }

    companion object {
        /**
         * Synchronized because the interceptor adds to it from OkHttp's threads while the test
         * reads and clears it on the test thread.
         */
        val searches: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Two results, one section and one reporter, matching totalResults 2.
         */
        private const val PEOPLE = """{"contents":[
            {"type":"search-result-section","id":"s1","content":{"sectionId":"community","headline":"Community pages"}},
            {"type":"search-result-reporter","id":"r1","content":{"reporterId":"rowan-pettigrew","headline":"Rowan Pettigrew"}}],
            "additional":{"search":{"queryString":"people","totalResults":2}}}"""
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = SearchServerApp::class)
class SearchTest {

    private lateinit var main: MainActivity
    private lateinit var search: SearchFragment
    /**
     * The getters look the views up each time, so after going back they find the search fragment's
     * new views.
     */
    private val list get() = search.requireView().requireViewById<RecyclerView>(R.id.search_recyclerView)
    private val box get() = search.requireView().requireViewById<EditText>(R.id.search_autoComplete)

    @Before
    fun openSearch() {
        clearClickDebounce()
        SearchServerApp.searches.clear()
        App.provider.contentContainer.summaryRepository.setShownNotificationOnboarding(true)
        App.provider.contentContainer.summaryRepository.setPromptedForNotifications(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitUntil { "Local" in texts(main.window.decorView) }
        main.findNavController(R.id.nav_host_fragment).navigate(R.id.searchFragment)
        // primaryNavigationFragment is the fragment the nav host has made current; the also block
        // stores it in search once it has a view.
        awaitUntil {
            (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
                .childFragmentManager.primaryNavigationFragment as? SearchFragment)
                ?.takeIf { it.view != null }?.also { search = it } != null
        }
    }

    private fun rows(): List<String> = texts(list)

    private fun row(text: String): View {
        awaitUntil { text in rows() }
        // The row's first child is the view that takes the click.
        return ((0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) } as android.view.ViewGroup).getChildAt(0)
    }

    private fun destination() = main.findNavController(R.id.nav_host_fragment).currentBackStackEntry!!

    @Test
    fun aQueryShowsTheMatchingStoriesAndATapOpensTheStory() {
        box.setText("bridge")
        awaitUntil { "2 results" in rows() }
        assertTrue(rows().containsAll(listOf("Repairs begin on the Old Mill bridge", "Council approves harbour walkway")))

        row("Repairs begin on the Old Mill bridge").performClick()
        awaitUntil { destination().destination.id == R.id.storyFragment }
        assertEquals("bridge-repairs-begin", destination().arguments!!.getString("storyId"))
    }

    @Test
    fun sectionAndReporterResultsOpenTheirScreens() {
        box.setText("people")
        row("Community pages").performClick()
        awaitUntil { destination().destination.id == R.id.sectionFragment }
        assertEquals("community", destination().arguments!!.getString("sectionId"))

        // Back returns to search, whose view is rebuilt, so the wait also checks search.view
        // before looking for the reporter row.
        main.onBackPressedDispatcher.onBackPressed()
        awaitUntil { destination().destination.id == R.id.searchFragment && search.view != null }
        row("Rowan Pettigrew").performClick()
        awaitUntil { destination().destination.id == R.id.reporterFragment }
        assertEquals("rowan-pettigrew", destination().arguments!!.getString("reporterId"))
    }

    @Test
    fun typingQuicklySendsOneRequestForTheFinalTextAndShortTextSendsNone() {
        box.setText("b")
        box.setText("br")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The real sleep gives a request on another thread time to arrive, and idle then runs
        // whatever it posted back, before the empty list is asserted.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), SearchServerApp.searches)

        listOf("bri", "brid", "bridg", "bridge").forEach { box.setText(it) }
        awaitUntil { "2 results" in rows() }
        Thread.sleep(1000)
        // Four texts set in a row send a single request, for the last text only; the sleep above
        // leaves time for any later request to be recorded.
        assertEquals(listOf("q=bridge"), SearchServerApp.searches)

        // shortening the text again clears the results without asking the server
        box.setText("br")
        awaitUntil { "0 results" in rows() }
        assertEquals(listOf("q=bridge"), SearchServerApp.searches)
    }

    @Test
    fun aQueryWithNoMatchShowsTheNoResultsMessage() {
        box.setText("zeppelin")
        awaitUntil { "0 results" in rows() }
        assertTrue(rows().contains(main.getString(R.string.search_no_results)))
    }

    @Test
    fun theSecondPageComesAfterScrolling() {
        box.setText("the")
        awaitUntil { "12 results" in rows() }
        assertEquals(11, list.adapter!!.itemCount)
        assertEquals(listOf("q=the"), SearchServerApp.searches)

        // The first page gives 11 adapter items; scrolling to the end asks for paginationId=2, and
        // the count rises to 13.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        awaitUntil { list.adapter!!.itemCount == 13 }
        assertEquals(listOf("q=the", "q=the&paginationId=2"), SearchServerApp.searches)
    }
}
