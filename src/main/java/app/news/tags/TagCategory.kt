/*
 * Maps a free-form category string to a TagCategory, giving null for null or blank input.
 */
package app.news.tags

import java.util.Locale

enum class TagCategory {
    DEFAULT,
    IN_DEPTH,
    REPORTER_NEWS,
    LIFE_NEWS,
    RE_NEWS;

    companion object {
        fun parse(tagCategoryString: String?): TagCategory? {
            if (tagCategoryString.isNullOrBlank())
                return null
            // Dashes and spaces are stripped first, so "Re-News" and "re news" both become
            // "renews"; checks run in order, and anything unmatched is DEFAULT.
            val category = tagCategoryString.replace("-", "").replace(" ", "").lowercase(Locale.ROOT)
            return when {
                category.contains("renews") -> RE_NEWS
                category.contains("life") -> LIFE_NEWS
                else -> DEFAULT
            }
        }
    }
}
