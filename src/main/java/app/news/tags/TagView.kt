/*
 * Builds a small badge view from an inflated layout holding a title text, a tinted border image
 * and a container. The companion factory fills the text and theme-dependent colours from a Badge;
 * setTagStyle picks the text size, padding and border drawable for a category, and the spacing
 * setters pad the container. Each method looks its child up by id and silently does nothing when
 * that child is absent.
 */
package app.news.tags

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat

import ui.view.setPaddings

import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.Badge

class TagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        fun create(tag: Badge, context: Context): TagView {
            val tagView = TagView(context)
            // A badge with null text shows an empty title.
            tagView.setText(tag.text ?: "")

            // Night mode is read from the uiMode bits of the configuration at creation time, so
            // the colour pair is chosen once here and not reapplied on later theme changes.
            val isDarkTheme = tagView.resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            val textColor = if (isDarkTheme) tag.darkTextColour else tag.lightTextColour
            val backgroundColor = if (isDarkTheme) tag.darkBadgeColour else tag.lightBadgeColour

            tagView.findViewById<TextView>(R.id.tag_title)?.apply {
                try {
                    setTextColor(Color.parseColor(textColor))
                } catch (e: Exception) {
                    // Missing or unparseable colours keep the layout's default
                }
            }
            tagView.findViewById<AppCompatImageView>(R.id.tag_border)?.apply {
                // SRC_IN keeps the drawable's shape and replaces its colour with the tint.
                imageTintMode = PorterDuff.Mode.SRC_IN
                try {
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(Color.parseColor(backgroundColor)))
                } catch (e: Exception) {
                    // Missing or unparseable colours keep the layout's default
                }
            }

            return tagView
        }
    }
    /**
     * Inflating with this view as root attaches the children directly, which is why every method
     * finds them through findViewById on the TagView itself.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_tag, this)
    }

    fun setText(tag: String) {
        findViewById<TextView>(R.id.tag_title)?.apply {
            text = tag
        }
    }

    fun setVerticalSpacing(@Px padding: Int) {
        findViewById<View>(R.id.tag_container)?.apply {
            setPaddings(bottom = padding)
        }
    }

    fun setHorizontalSpacing(@Px padding: Int) {
        findViewById<View>(R.id.tag_container)?.apply {
            setPaddings(end = padding)
        }
    }

    /**
     * LIFE_NEWS gets a 16sp title with its own padding dimensions and border drawable; every other
     * category gets 12sp with the default padding dimensions and border drawable.
     */
    fun setTagStyle(tagCategory: TagCategory) {
        if (tagCategory == TagCategory.LIFE_NEWS) {
            findViewById<TextView>(R.id.tag_title)?.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                setPaddings(resources.getDimensionPixelSize(R.dimen.lifeTagHorizontalPadding), resources.getDimensionPixelSize(R.dimen.lifeTagVerticalPadding))
            }
            findViewById<AppCompatImageView>(R.id.tag_border)?.apply {
                setImageResource(R.drawable.bg_tag_life)
            }
        } else {
            findViewById<TextView>(R.id.tag_title)?.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                setPaddings(resources.getDimensionPixelSize(R.dimen.tagHorizontalPadding), resources.getDimensionPixelSize(R.dimen.tagVerticalPadding))
            }
            findViewById<AppCompatImageView>(R.id.tag_border)?.apply {
                setImageResource(R.drawable.bg_tag_default)
            }
        }
    }
}
