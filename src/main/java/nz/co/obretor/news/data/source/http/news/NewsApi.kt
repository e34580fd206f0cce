/*
 * Declares the Retrofit endpoints of the news API. Each endpoint returns an RxJava Single of the
 * raw Retrofit Response, so callers can check status and headers before reading the body. The
 * section, reporter and search calls take an optional paginationId query, which Retrofit omits
 * when it is null.
 */
package nz.co.obretor.news.data.source.http.news

import io.reactivex.rxjava3.core.Single as RxSingle
import nz.co.obretor.news.data.source.http.dto.SearchResponse
import nz.co.obretor.news.data.source.http.dto.SectionResponse
import nz.co.obretor.news.data.source.http.dto.StoryResponse
import nz.co.obretor.news.data.source.http.dto.SummaryResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface NewsApi {

    @GET("mobile/api/summary/v5")
    fun getSummary(): RxSingle<Response<SummaryResponse>>

    @GET("mobile/api/section/v12/{id}")
    fun getSection(
        @Path("id") sectionId: String,
        @Query("paginationId") paginationId: String? = null
    ): RxSingle<Response<SectionResponse>>

    /**
     * The fromSection argument has no default, so callers must pass it, but it may be null and is
     * then left out of the URL.
     */
    @GET("mobile/api/story/v11/{id}")
    fun getStory(
        @Path("id") storyId: String,
        @Query("fromSection") sectionId: String?
    ): RxSingle<Response<StoryResponse>>

    /**
     * Reporter feeds are decoded as SectionResponse, the same body type as sections.
     */
    @GET("mobile/api/reporter/v2/{id}")
    fun getReporter(
        @Path("id") reporterId: String,
        @Query("paginationId") paginationId: String? = null
    ): RxSingle<Response<SectionResponse>>

    @GET("mobile/api/search/v1")
    fun getSearch(
        @Query("q") keyword: String,
        @Query("paginationId") paginationId: String? = null
    ): RxSingle<Response<SearchResponse>>
}
