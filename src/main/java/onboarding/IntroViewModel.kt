package onboarding

import android.content.res.Resources
import app.content.NewsRepository
import app.content.SummaryRepository
import app.ui.content.BaseContentViewModel

/**
 * View model of the static intro screen: it has no content of its own to load.
 */
class IntroViewModel(
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources)
