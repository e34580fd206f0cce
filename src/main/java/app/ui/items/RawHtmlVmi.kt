/*
 * Wraps a raw HTML block as a VideoVmi, so that when it looks like a video embed it can offer a
 * playable URL as videoId. length returns the HTML itself, onStart and onClick forward the two
 * callbacks, and title and type are always null.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.RawHtmlItem
import ui.view.hasText
import java.util.regex.Matcher

data class RawHtmlVmi(
   override val isDarkTheme: Boolean = false,
   val onClicked: (() -> Unit)?,
   val fixWebViewHeight: Boolean = true,
   val onUrlClick: ((String) -> Unit)?,
   val content: RawHtmlItem.Content,
   val hasExternalContentUrl: Boolean = false,
) : VideoVmi {
    /**
     * The item counts as an embed when the caller flags an external URL or the HTML contains the
     * vev class attribute. Null HTML counts as not containing it.
     */
    val isVideoEmbed = hasExternalContentUrl || content.html?.contains("class=\"vev\"") == true

    override val layoutResId: Int
        get() = R.id.viewType_rawHtml

    override val title: String?
        get() = null
    override val length: String?
        get() = content.html
    override val type: String?
        get() = null
    /**
     * For embeds the value may be null when neither baseUrl nor the HTML yields one. Non-embeds
     * return baseUrl unchanged.
     */
    override val videoId: String?
        get() = if (isVideoEmbed && length != null) {
            resolveVideoUrl(length!!)
        }
        else content.baseUrl
    override val onStart: (() -> Unit)?
        get() = onClicked
    override val onClick: ((String) -> Unit)?
        get() = onUrlClick

    override fun isSameItem(other: FeedItem) = VideoVmi.ItemComparisonDefaults.isSameItem(this, other)

    /**
     * Only the HTML and base URL are compared, with null and empty treated alike, so different
     * callbacks or flags are not a content change.
     */
    override fun isSameContent(other: FeedItem) = other is RawHtmlVmi &&
        other.content.html.orEmpty() == content.html.orEmpty() &&
        other.content.baseUrl.orEmpty() == content.baseUrl.orEmpty()

    private fun resolveVideoUrl(
        html: String,
    ) = when {
        hasExternalContentUrl && content.baseUrl.hasText() -> when {
            content.baseUrl!!.startsWith("http") -> content.baseUrl
            else -> "https://${content.baseUrl}"
        }

        else ->
            "data-path=\"(\\S+)\"".toPattern()
                .matcher(html)
                .takeIf(Matcher::find)
                ?.group()
                ?.run { "https://${substring(11, length - 1)}" }
    }
}
