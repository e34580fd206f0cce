/*
 * Binds a section heading made of a title, a divider, a chevron and a see-all link, styled per tag
 * category and night mode. The title's default transformation and the root background are captured
 * once in onViewCreated. Each bind whose category is not RE_NEWS puts them back, because a
 * recycled holder may still carry the purple background and non-caps title of an earlier RE_NEWS
 * heading. The chevron and the see-all view both open the section through the view model's link,
 * and only when link and headline are both set.
 */
package app.ui.items

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.method.TransformationMethod
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import app.feed.decor.BaseTitleViewHolder
import app.news.tags.TagCategory
import com.google.android.gms.common.util.DeviceProperties
import nz.co.obretor.news.R
import ui.view.ContextDimens
import ui.view.setDefaultDebounceClickListener

class SectionHeadingViewHolder(parent: ViewGroup) :
    BaseTitleViewHolder<SectionHeadingVmi>(parent, R.layout.component_section_heading) {

    /**
     * Snapshot taken before any bind changes the title; the non-RE_NEWS branch of bind restores
     * it.
     */
    private var defaultTitleTransformation: TransformationMethod? = null
    /**
     * Kept as a constant state so each restore gets a fresh drawable from newDrawable; null when
     * the view had no background.
     */
    private var defaultBackgroundState: Drawable.ConstantState? = null

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        defaultTitleTransformation = view.findViewById<AppCompatTextView>(R.id.heading_title)?.transformationMethod
        defaultBackgroundState = view.background?.constantState
    }

    /**
     * Paints a brandBlack background behind the first case-insensitive match of value in the
     * current text. When value is absent, indexOf gives -1, setSpan throws, and the catch leaves
     * the text unchanged.
     */
    private fun highlightMatch(textView: AppCompatTextView, value: String) {
        val context = textView.context
        val spannableTitle = SpannableString(textView.text)

        val start = textView.text.indexOf(value, ignoreCase = true)

        try {
            spannableTitle.setSpan(
                BackgroundColorSpan(ContextCompat.getColor(context, R.color.brandBlack)),
                start,
                start + value.length,
                0,
            )
            textView.text = spannableTitle
        } catch (exception: Exception) {
            // ignore
        }
    }

    override val textView: AppCompatTextView
        get() = view!!.findViewById<View>(R.id.heading_title) as AppCompatTextView

    override fun bind(vm: SectionHeadingVmi) {
        super.bind(vm)
        view?.apply {
            val isInDepth = vm.customStyle == TagCategory.IN_DEPTH
            val isLifeNews = vm.customStyle == TagCategory.LIFE_NEWS
            val isTablet = DeviceProperties.isTablet(resources)

            // Night styling applies when either the holder reports dark or the system
            // configuration is in night mode.
            val isNightMode = isDark || (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

            val divider = findViewById<View>(R.id.heading_divider)
            divider?.apply {
                if (isLifeNews) {
                    when {
                        isNightMode -> setBackgroundColor(ContextCompat.getColor(context, R.color.life_news_red_dark_mode))
                        else -> setBackgroundColor(ContextCompat.getColor(context, R.color.life_news_red))
                    }
                } else {
                    setBackgroundColor(ContextCompat.getColor(context, ContextDimens.resolveAttribute(context, R.attr.colorSectionHeadingDivider)))
                }
                // Hidden for IN_DEPTH headings on phones only; on tablets the divider stays
                // visible.
                isGone = isInDepth && isTablet.not()
            }

            findViewById<AppCompatTextView>(R.id.heading_title)?.apply {
                // Set on every bind so a recycled LIFE_NEWS title does not keep the Unna style.
                setTextAppearance(if (isLifeNews) R.style.Text_CapTitle_Large_Unna else R.style.Text_CapTitle_Large)
            }

            findViewById<AppCompatImageView>(R.id.heading_chevron)?.apply {
                setImageResource(if (isNightMode) R.drawable.ic_chevron_right_dark else R.drawable.ic_chevron_right)

                // The default case clears the tint to null so a tint from an earlier bind does not
                // remain.
                if (vm.customStyle == TagCategory.RE_NEWS) {
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.re_news_teal)))
                } else if (isLifeNews) {
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, if (isNightMode) R.color.life_news_red_dark_mode else R.color.life_news_red)))
                } else {
                    ImageViewCompat.setImageTintList(this, null)
                }

                // The chevron shows only for featured headings, so its click handler is reachable
                // only then.
                isVisible = vm.isFeatured

                setDefaultDebounceClickListener {
                    val link = vm.link
                    val headline = vm.headline
                    if (link != null && headline != null) {
                        link.openSection(
                            sectionId = headline,
                            sectionTitle = vm.titleText.toString(),
                            maxItems = null,
                            additional = vm.additional,
                        )
                    }
                }
            }

            findViewById<View>(R.id.heading_see_all)?.apply {
                // Shown only on tablets, for featured headings that are not IN_DEPTH; on a phone a
                // featured heading offers only the chevron.
                isVisible = !isInDepth && vm.isFeatured && DeviceProperties.isTablet(context)
                setDefaultDebounceClickListener {
                    val link = vm.link
                    val headline = vm.headline
                    if (link != null && headline != null) {
                        link.openSection(
                            sectionId = headline,
                            sectionTitle = vm.titleText.toString(),
                            maxItems = null,
                            additional = vm.additional,
                        )
                    }
                }
            }

            if (vm.customStyle == TagCategory.RE_NEWS) {
                textView.apply {
                    // Turning off all caps replaces the title's transformation method, which the
                    // else branch restores from defaultTitleTransformation.
                    isAllCaps = false

                    // The spaced spelling is checked first; a title containing neither spelling
                    // gets no highlight.
                    if (vm.titleText.toString().contains("Re: News", true)) {
                        highlightMatch(textView, "Re: News")
                    } else if (vm.titleText.toString().contains("Re:News", true)) {
                        highlightMatch(textView, "Re:News")
                    }
                }

                // Here the receiver is the root view, so the whole heading turns purple.
                setBackgroundColor(ContextCompat.getColor(context, R.color.re_news_purple))
            } else {
                textView.transformationMethod = defaultTitleTransformation
                background = defaultBackgroundState?.newDrawable()
            }
        }
    }
}
