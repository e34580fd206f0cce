package nz.co.obretor.news.data.source.http.news

import io.reactivex.rxjava3.core.Single as RxSingle
import nz.co.obretor.news.data.source.http.HttpSource
import nz.co.obretor.news.data.source.http.dto.SearchResponse
import nz.co.obretor.news.data.source.http.dto.SectionResponse
import nz.co.obretor.news.data.source.http.dto.StoryResponse
import nz.co.obretor.news.data.source.http.dto.SummaryResponse
import app.error.ErrorMapper

/**
 * Primary news feed used to call the news API. Section, reporter and story responses are cached per request.
 */
class NewsSource(
    private val newsApi: NewsApi,
    errorAdapter: ErrorMapper
) : HttpSource(errorAdapter) {

    /**
     * Built once per instance, so every getSummary caller shares the same cached single.
     */
    private val summaryResponse = newsApi.getSummary().adaptAndCache()

    /**
     * Holds both section and reporter feeds; the key prefixes keep their ids from colliding.
     */
    private val sectionResponses: HashMap<String, RxSingle<SectionResponse>> = HashMap()
    /**
     * Entries are never evicted, so each key's first response is reused for the lifetime of this
     * source.
     */
    private val storyResponses: HashMap<String, RxSingle<StoryResponse>> = HashMap()

    /**
     * Fetches the summary from the news API.
     *
     * @return RxSingle containing the [SummaryResponse] emitted from the API
     */
    fun getSummary() = summaryResponse

    /**
     * Fetches a section from the news API.
     *
     * @return RxSingle containing the [SectionResponse] emitted from the API
     */
    fun getSection(sectionId: String, paginationId: String? = null): RxSingle<SectionResponse> =
        synchronized(sectionResponses) {
            // A null paginationId yields a key ending in "[null]", distinct from any real
            // pagination id.
            sectionResponses.getOrPut("section/$sectionId[$paginationId]") {
                newsApi.getSection(sectionId, paginationId)
                    .adaptAndCache()
            }
        }

    /**
     * Fetches a story from the news API.
     *
     * @return RxSingle containing the [StoryResponse] emitted from the API
     */
    fun getStory(storyId: String, sectionId: String? = null): RxSingle<StoryResponse> =
        synchronized(storyResponses) {
            // A null sectionId gives a key like "abc-null", so the same story from different
            // sections is cached separately.
            storyResponses.getOrPut("$storyId-$sectionId") {
                newsApi.getStory(storyId, sectionId)
                    .adaptAndCache()
            }
        }

    /**
     * Fetches a reporter story feed from the news API.
     *
     * @return RxSingle containing the [SectionResponse] emitted from the API
     */
    fun getReporter(reporterId: String, paginationId: String? = null) =
        synchronized(sectionResponses) {
            // Locks the same map as getSection, since both write into it.
            sectionResponses.getOrPut("reporter/$reporterId[$paginationId]") {
                newsApi.getReporter(reporterId, paginationId)
                    .adaptAndCache()
            }
        }

    /**
     * Searches the news API with the given keyword.
     */
    fun getSearchResults(keyword: String, paginationId: String? = null): RxSingle<SearchResponse> {
        // Not stored in a map: each call builds a new request, though adaptAndCache still shares
        // it among that single's subscribers.
        return newsApi.getSearch(keyword, paginationId)
            .adaptAndCache()
    }
}
