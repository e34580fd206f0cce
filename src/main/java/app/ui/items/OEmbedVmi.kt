/*
 * Adapts an oEmbed content item to the video item interface. It maps its video fields onto the
 * embed response and its start and click callbacks onto the supplied handlers.
 */
package app.ui.items

import androidx.annotation.IdRes
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.OEmbedItem
import nz.co.obretor.news.data.source.http.dto.OEmbedResponse
import app.tasks2.requireField

data class OEmbedVmi(val content: OEmbedItem.Content,
                override val isDarkTheme: Boolean = false,
                val fixWebViewHeight: Boolean = true,
                val onClicked: (() -> Unit)?,
                val onUrlClick: ((String) -> Unit)?
): VideoVmi {
    override val type
        get() = content.type

    override val videoId
        get() = embedResponse.providerUrl
    override val title
        get() = embedResponse.authorName
    /**
     * The length slot carries the embed's HTML markup rather than a duration.
     */
    override val length: String?
        get() = embedResponse.html
    @get:IdRes
    override val layoutResId: Int
        get() = R.id.viewType_oEmbed
    override val onStart
        get() = onClicked
    override val onClick
        get() = onUrlClick

    /**
     * videoId, title and length all read through this getter, so each access calls requireField
     * again with this path label.
     */
    val embedResponse: OEmbedResponse
        get() = content.response.requireField("oembed-response.content.response")
}
