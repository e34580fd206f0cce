/*
 * Supplies a null default for every optional view of the story card base class. A card layout with
 * fewer views then overrides only the views it has and needs no stubs for the rest.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ads.ImageLoader
import com.google.android.flexbox.FlexboxLayout

/**
 * Story card whose layout may leave out any view; subclasses override only the ones they have.
 */
abstract class AbstractStoryViewHolder<T : StoryItemVmi>(
    imageProvider: ImageLoader,
    parent: ViewGroup,
    @LayoutRes layout: Int,
    attachToParent: Boolean = false
) : BaseStoryCardHolder<T>(imageProvider, parent, layout, attachToParent) {
    /**
     * These are getters, not stored fields, so each one returns null on every read until a
     * subclass overrides it. An override can also look its view up in a getter of its own.
     */
    override val imageView: AppCompatImageView? get() = null
    override val reImageView: AppCompatImageView? get() = null
    override val iconView: AppCompatImageView? get() = null
    override val headlineView: AppCompatTextView? get() = null
    override val summaryView: AppCompatTextView? get() = null
    override val metaView: AppCompatTextView? get() = null
    override val titleView: AppCompatTextView? get() = null
    override val badgeLayout: FlexboxLayout? get() = null
}
