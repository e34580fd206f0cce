/*
 * Binds an author profile card: photo, name, role, short bio, contact links, and an expandable
 * section holding the full bio and a list of honors. bind reads the previous item's honors before
 * super.bind replaces vm, fills the fixed views, then hands off to bindBioAndHonors. That method
 * shows or hides the expanded section according to vm.isExpanded and rebuilds the honors rows only
 * when the list's contents differ. The read-more toggle flips isExpanded and rebinds just that
 * section. The String extensions turn contact handles into URLs, and bindContactLink shows a link
 * view only when a URL results.
 */
package app.ui.items

import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.ads.ImageLoader
import app.ads.ImageLoader.ImageType
import app.feed.decor.BaseViewHolder
import ui.gravity.GravityDrawable
import app.ui.util.setNumberOfChildren
import nz.co.obretor.news.R
import ui.view.isNotNullOrBlank
import ui.view.isNotNullOrEmpty
import ui.view.setCompoundDrawable
import ui.view.setCompoundDrawableResource
import ui.view.setDefaultDebounceClickListener

class AuthorDetailsHolder(
    private val imageProvider: ImageLoader,
    parent: ViewGroup,
) : BaseViewHolder<ViewGroup, AuthorDetailsVmi>(
    parent = parent,
    layoutResId = R.layout.component_author_details,
    wrapContent = false,
) {
    /**
     * Top margin for every honors row except the first.
     */
    private val padding = parent.resources.getDimensionPixelSize(R.dimen.padding_4)

    /**
     * Returns the bound item's isDarkTheme flag, or false when no item has been bound yet.
     */
    fun canExpand(): Boolean {
        return vm?.isDarkTheme ?: false
    }

    override fun bind(vm: AuthorDetailsVmi) {
        // Read from this.vm before super.bind, so it holds the previous item's awards. On the
        // first bind it is null, which forces the honors rows to be built.
        val honorsAwards = this.vm?.content?.honorsAwards
        super.bind(vm)

        itemView.run {
            findViewById<AppCompatImageView>(R.id.author_profile_picture)
                ?.let {
                    // Circle-cropped photo; the fallback drawable is used when the image cannot be
                    // shown.
                    imageProvider.displayImage(
                        source = vm.content?.imageUrl,
                        imageView = it,
                        imageType = ImageType.CIRCLE_CROP,
                        fallback = R.drawable.ic_profile_placeholder,
                        placeholder = R.drawable.outline_story_image_opaque
                    )
                }

            findViewById<AppCompatTextView>(R.id.author_details_name)
                ?.apply {
                    // Hidden when the name is null or blank, so no empty gap is left.
                    isVisible = vm.title.isNotNullOrBlank()
                    text = vm.title
                }

            findViewById<AppCompatTextView>(R.id.author_details_title)
                ?.apply {
                    isVisible = vm.content?.role.isNotNullOrBlank()
                    text = vm.content?.role
                }

            findViewById<AppCompatTextView>(R.id.author_details_bio_summary)
                ?.apply {
                    isVisible = vm.content?.shortBio.isNotNullOrBlank()
                    text = vm.content?.shortBio
                }

            findViewById<View>(R.id.author_details_email)
                ?.bindContactLink(vm, vm.content?.email.toMailtoLink())
            findViewById<View>(R.id.author_details_facebook)
                ?.bindContactLink(vm, vm.content?.facebook)
            findViewById<View>(R.id.author_details_twitter_x)
                ?.bindContactLink(vm, vm.content?.xTwitter.toTwitterUrl())
            findViewById<View>(R.id.author_details_linkedin)
                ?.bindContactLink(vm, vm.content?.linkedin.toLinkedInUrl())

            bindBioAndHonors(vm, honorsAwards)
        }
    }

    /**
     * The listener is attached even when url is null. In that case the view is hidden and a click
     * does nothing.
     */
    private fun View.bindContactLink(vm: AuthorDetailsVmi, url: String?) {
        setDefaultDebounceClickListener {
            url?.let { vm.onUrlClick?.invoke(url) }
        }
        isVisible = url.isNotNullOrBlank()
    }

    /**
     * rebindF is the honors list from the previous bind and is compared with the current list to
     * decide whether to rebuild the rows.
     */
    private fun bindBioAndHonors(vm: AuthorDetailsVmi, rebindF: List<String>?) {
        itemView.run {
            val hasFullBio = vm.content?.fullBio.isNotNullOrBlank()
            val hasHonors = vm.content?.honorsAwards.isNotNullOrEmpty()

            findViewById<AppCompatTextView>(R.id.author_details_bio_details)
                ?.apply {
                    // The full bio needs both the expanded state and non-blank text.
                    isVisible = vm.isExpanded && hasFullBio
                    text = vm.content?.fullBio
                }

            // Honors are shown only when the card is expanded and the list is non-empty.
            if(hasHonors && vm.isExpanded) {
                findViewById<AppCompatTextView>(R.id.author_details_honors_title)?.apply {
                    isVisible = true
                }
                findViewById<LinearLayout>(R.id.author_details_honors_container)?.apply {

                    // Rebuild the list only when the awards changed since the last bind
                    if ((rebindF == null ||
                            childCount == 0 ||
                            !rebindF.containsAll(vm.content?.honorsAwards!!) ||
                            !vm.content?.honorsAwards!!.containsAll(rebindF)
                        )
                    ) {
                        // containsAll runs in both directions, so a list that only reorders the
                        // same entries, such as [A, B] followed by [B, A], skips this branch and
                        // leaves the existing rows untouched.
                        removeAllViews()
                        // Each row's top margin is taken from the container's child count when the
                        // row is created, so the first row gets 0 and later rows get padding.
                        setNumberOfChildren(vm.content?.honorsAwards!!.size) {
                            AppCompatTextView(context).apply {
                                setTextAppearance(R.style.Text_Text_Large)
                                compoundDrawablePadding =
                                    this@setNumberOfChildren.resources.getDimensionPixelSize(R.dimen.padding_10)
                                setTextColor(
                                    ContextCompat.getColor(
                                        this@setNumberOfChildren.context,
                                        R.color.brandWhite
                                    )
                                )
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    topMargin = if (this@setNumberOfChildren.childCount != 0) padding else 0
                                }

                                // The bullet is pinned to the top of the row, offset by
                                // bulletOffset plus the row's top padding, so it stays beside the
                                // first line when the text wraps.
                                val bullet = ContextCompat.getDrawable(
                                    this@setNumberOfChildren.context,
                                    R.drawable.ic_bullet_white
                                )!!
                                val offset = this@setNumberOfChildren.resources.getDimensionPixelSize(R.dimen.bulletOffset)
                                setCompoundDrawable(
                                    start = GravityDrawable(
                                        bullet,
                                        Gravity.TOP,
                                        offset + this.paddingTop
                                    )
                                )
                            }
                        }
                        // Text is assigned by index once the rows exist. LinkMovementMethod makes
                        // link spans in an award clickable.
                        vm.content!!.honorsAwards!!.forEachIndexed { index, text ->
                            (getChildAt(index) as AppCompatTextView).apply {
                                this.text = text
                                this.movementMethod = LinkMovementMethod()
                            }
                        }
                    }
                    isVisible = true
                }
            }
            else {
                // When collapsed or when there are no honors, both the title and the container are
                // hidden. Their rows are kept for later reuse.
                findViewById<AppCompatTextView>(R.id.author_details_honors_title)?.apply {
                    isVisible = false
                }
                findViewById<LinearLayout>(R.id.author_details_honors_container)?.apply {
                    isVisible = false
                }
            }

            findViewById<AppCompatTextView>(R.id.author_details_read_more_less)?.apply {
                // The toggle appears only when there is something to expand.
                isVisible = hasFullBio || hasHonors
                if (vm.isExpanded) {
                    setText(R.string.read_less)
                    setCompoundDrawableResource(endId = R.drawable.ic_triangle_up)
                } else {
                    setText(R.string.read_more)
                    setCompoundDrawableResource(endId = R.drawable.ic_triangle_down)
                }
                setDefaultDebounceClickListener {
                    // The state is captured first so the callback receives the value from before
                    // the flip, and the flip does not depend on what the callback does to vm.
                    val previousIsExpanded = vm.isExpanded

                    vm.onExpandCollapseClicked?.invoke(vm.isExpanded)

                    vm.isExpanded = !previousIsExpanded
                    // Rebinds only this section and passes the same rebindF. On re-expanding, the
                    // rows already exist and match, so they are not rebuilt.
                    bindBioAndHonors(vm, rebindF)
                }
            }
        }
    }

    fun String?.toMailtoLink(): String? {
        return if (isNullOrBlank()) null
        else if (this.startsWith("mailto", true) ||
            this.startsWith("https://", true)
        ) this
        else "mailto:$this"
    }

    fun String?.toLinkedInUrl(): String? {
        return if (isNullOrBlank()) null
        else if (this.contains("linkedin.com", true) ||
            this.startsWith("https://", true)
        ) this
        else "https://www.linkedin.com/in/$this"
    }


    fun String?.toTwitterUrl(): String? {
        return if (isNullOrBlank()) null
        else if (this.startsWith("twitter.com", true) ||
            this.startsWith("https://", true)
        ) this
        else "https://twitter.com/$this"
    }

    /**
     * Only delegates to the base class.
     */
    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
    }
}
