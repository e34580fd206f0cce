/*
 * Lays out a story's tags as wrapping, clickable TagView chips inside a FlexboxLayout built in
 * code. On bind it sets alignment and side padding for the page, resizes the child list to match
 * the tag count, then styles, labels and wires each child. Children are matched to tags by
 * position. A tap opens the tag's section through the item's onClick.
 */
package app.ui.items

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.children
import app.feed.decor.BaseViewHolder
import app.news.tags.TagCategory
import app.news.tags.TagView
import app.ui.util.resizeChildren
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import nz.co.obretor.news.R
import ui.view.setDefaultDebounceClickListener
import ui.view.setHorizontalPadding

class TagListViewHolder(
    parent: ViewGroup,
) : BaseViewHolder<FlexboxLayout, TagListVmi>(parent) {

    /**
     * The same 12 padding value serves as both the vertical and horizontal spacing of every tag.
     */
    private val padding = parent.resources.getDimensionPixelSize(R.dimen.padding_12)

    /**
     * The container is built in code, not inflated. It spans the full width, wraps tags onto new
     * lines and starts them at the top left.
     */
    override fun createView(context: Context, parent: ViewGroup): FlexboxLayout {
        return FlexboxLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setHorizontalPadding(
                context.resources.getDimensionPixelSize(R.dimen.default_content_side_margin)
            )
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
            alignItems = AlignItems.FLEX_START
            contentDescription = context.getString(R.string.acc_story_tags)
        }
    }

    override fun bind(vm: TagListVmi) {
        super.bind(vm)

        view?.apply {
            // Only the LIFE_NEWS style centres the tags; the alignment is not changed here for
            // other styles.
            if (vm.customStyle == TagCategory.LIFE_NEWS) {
                justifyContent = JustifyContent.CENTER
                alignItems = AlignItems.CENTER
            }
            // Article pages use the default content margin; every other page uses the new side
            // margin.
            setHorizontalPadding(
                if (vm.isArticlePage) resources.getDimensionPixelSize(R.dimen.default_content_side_margin) else resources.getDimensionPixelSize(R.dimen.new_default_side_margin)
            )
            // Makes the child count equal the number of tags; the lambda builds each new
            // focusable, clickable TagView.
            resizeChildren(vm.items.size) {
                TagView(context).apply {
                    isFocusable = true
                    isClickable = true
                    setVerticalSpacing(padding)
                    setHorizontalSpacing(padding)
                }
            }

            // Child i shows vm.items[i], which depends on the resize above leaving exactly one
            // child per tag.
            children.forEachIndexed { index, child ->
                val tag = vm.items[index]
                (child as TagView).apply {
                    // A null customStyle falls back to the DEFAULT tag style.
                    setTagStyle(vm.customStyle ?: TagCategory.DEFAULT)
                    setText(tag.title.orEmpty())
                    contentDescription = resources.getString(
                        R.string.acc_tag,
                        tag.title
                    )
                    // If onClick is null, tapping a tag does nothing.
                    setDefaultDebounceClickListener {
                        vm.onClick?.openSection(tag.id!!, tag.title, null, null)
                    }
                }
            }
        }
    }

}
