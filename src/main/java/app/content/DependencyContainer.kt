/*
 * Builds the two repositories on first use from one source provider, so each container hands out
 * one shared NewsRepository and one SummaryRepository; only the summary repository gets the time
 * formatter.
 */
package app.content

import app.ads.RelativeTimeFormatter
import nz.co.obretor.news.data.source.SourceProvider

open class DependencyContainer(
        private val serviceProvider: SourceProvider,
        private val timeProvider: RelativeTimeFormatter
) {

  open val newsRepository: NewsRepository by lazy {
    NewsRepository(
            serviceProvider.newsSource,
            serviceProvider.videoSource
    )
  }

  open val summaryRepository: SummaryRepository by lazy {
    SummaryRepository(
            serviceProvider.newsSource,
            serviceProvider.notificationsSource,
            serviceProvider.firebaseConfigSource,
            serviceProvider.dismissedNewsStore,
            serviceProvider.prefStore,
            timeProvider
    )
  }
}
