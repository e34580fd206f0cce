package app.ui.items

/**
 * What a search result opens.
 */
enum class SearchResultType {
    STORY,
    SECTION,
    REPORTER,
}
