package app.home

import app.content.SummaryRepository

/**
 * The recommended-update popup waits until the first-start onboarding has been shown, so the two
 * prompts never stack over home.
 */
val SummaryRepository.isUpdateAllowed: Boolean
    get() = hasShownNotificationOnboarding()
