package app.feed.decor

import nz.co.obretor.news.data.model.Additional

/** Section, home and link clicks from feed rows (BaseSectionViewModel, SearchViewModel). */
interface ClickListener {
    fun goHome()
    /**
     * sectionTitle, maxItems and additional may be null, and implementations must accept that.
     */
    fun openSection(sectionId: String, sectionTitle: String?, maxItems: Int?, additional: Additional?)
    fun openUrl(url: String)
}

/** Story card clicks. */
interface StoryClickListener {
    /**
     * autoPlay asks the opened story to start its lead video.
     */
    fun openStory(storyId: String, autoPlay: Boolean, additional: Additional?)
}

/** Author clicks. */
interface ReporterClickListener {
    fun openReporter(reporterId: String, title: String?, additional: Additional?)
}

/** Taps on an article image. */
interface ImageClickListener {
    fun onImageClicked(imageUrl: String?, caption: String?)
}

/** Taps on a gallery row. */
interface GalleryClickListener {
    fun onClick(galleryId: String?)
}

/** Links inside article text. */
interface UrlClickListener {
    fun onUrlClick(url: String)
}

/** Section links inside an article. */
interface SectionClickListener {
    fun onSectionClick(sectionId: String, label: String?, type: Int?, additional: Additional?)
}

/** Email links on a reporter page. */
interface EmailListener {
    fun onEmailClicked(email: String)
}

/** Pull to refresh. */
interface RefreshListener {
    fun refresh()
}

/** A list that can be reloaded. */
interface Refreshable {
    fun refresh()
}

/** Holders that follow the list's theme. */
interface DarkThemeAware {
    val isDark: Boolean
}

/** Holders that move with the list's scroll. */
interface ScrollListener {
    /**
     * Both methods are empty by default, so a holder overrides only the events it uses.
     */
    fun onScrolled() {}

    fun onRecycled() {}
}

/** Toppers that move their image against the list's scroll. */
interface ParallaxListener {
    /**
     * dx and dy are the list's scroll deltas. Toppers move their image against them.
     */
    fun onScrolled(dx: Int, dy: Int)
}

/** Where a list of content rows is shown; rows built for a story differ from those of a section. */
enum class DeepLinkSource {
    /**
     * Makes latest-story rows set their section flag.
     */
    SECTION,
    /**
     * Makes basic story rows set their story flag.
     */
    STORY,
}
