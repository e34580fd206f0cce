package app.ui.items

import app.feed.decor.ClickListener
import app.feed.decor.ReporterClickListener

/**
 * An article topper given its links under the constructor names: iconUrl is the section id,
 * onUrlClick the section click, onSectionClickListener the navigator and
 * onReporterClickListener the click tracker.
 */
interface TopperViewModel : ArticleTopperVmi {
    val iconUrl: String?
    val onUrlClick: ((String) -> Unit)?
    val onSectionClickListener: ClickListener?
    val onReporterClickListener: ReporterClickListener?

    override val sectionId: String?
        get() = iconUrl
    override val onSectionClick: ((String) -> Unit)?
        get() = onUrlClick
    override val navigator: ClickListener?
        get() = onSectionClickListener
    override val clickTracker: ReporterClickListener?
        get() = onReporterClickListener
}
