/*
 * Binds a live-stream card in a feed list: the close button and the card container forward
 * debounced clicks to the dismiss and click callbacks of whichever view model is bound when the
 * click happens. bind styles the card from the view model and the system night mode. It sizes the
 * title to its line count and loads the image into a view clipped by a rounded outline.
 */
package app.ui.items

import android.content.res.Configuration
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.core.content.ContextCompat
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import app.ui.bindings.LiveStreamBinding
import nz.co.obretor.news.R
import ui.view.getViewSize
import ui.view.setDefaultDebounceClickListener

class LiveViewHolder(
    private val imageProvider: ImageLoader,
    parent: ViewGroup,
) : BaseViewHolder<ViewGroup, LiveStreamVmi>(parent, R.layout.component_live_stream) {
    /**
     * Created in onViewCreated and null before that, so every use in bind goes through safe calls.
     */
    private var binding: LiveStreamBinding? = null

    /**
     * Follows the bound view model and reports false before any bind.
     */
    override val isDark: Boolean get() = vm?.isDarkTheme ?: false

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        binding = LiveStreamBinding.bind(view)

        binding?.closeButton?.apply {
            setDefaultDebounceClickListener {
                vm?.onDismissClicked?.invoke()
            }
        }
        binding?.container?.apply {
            setDefaultDebounceClickListener {
                vm?.onClick?.invoke()
            }
        }
    }

    override fun bind(vm: LiveStreamVmi) {
        super.bind(vm)
        view?.apply {
            // Only the dark case sets a colour; otherwise the existing background is left as it
            // is.
            if (vm.useDarkBackground) {
                setBackgroundColor(ContextCompat.getColor(context, R.color.brandBlack))
            }
            findViewById<View>(R.id.topSpacing)?.visibility = if (vm.isTopComponent) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding?.let { binding ->
                with(binding) {
                    title?.apply {
                        // Restyling happens only on a changed title, so rebinding the same item
                        // skips a remeasure. The title starts at the XLarge style, and once its
                        // size is known it drops to Medium if the text wraps to two or more lines.
                        if (text != vm.title) {
                            setTextAppearance(R.style.Text_Subtitle_XLarge)
                            text = vm.title.trim()
                            getViewSize { setTextAppearance(if (lineCount > 1) R.style.Text_Subtitle_Medium else R.style.Text_Subtitle_XLarge) }
                        }
                    }
                    date?.text = vm.date
                    // The close icon follows the system night mode, not the view model's theme
                    // flag.
                    val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    val isDarkMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES
                    closeButton?.setImageResource(if (isDarkMode) R.drawable.ic_close_small_dark else R.drawable.ic_close_small_light)
                    image?.apply {
                        val cornerRadius = resources.getDimension(R.dimen.cornerRadius)
                        outlineProvider = object : ViewOutlineProvider() {
                            override fun getOutline(
                                view: View?,
                                outline: Outline?,
                            ) {
                                // The rectangle runs past the right edge by the corner radius plus
                                // 5 px, so only the left corners show rounded; for a 300 px wide
                                // view and a 12 px radius the right bound is 317.
                                outline?.setRoundRect(
                                    0,
                                    0,
                                    view!!.width + cornerRadius.toInt() + 5,
                                    view.height,
                                    cornerRadius,
                                )
                            }
                        }
                        clipToOutline = true
                        imageProvider.displayImage(vm.imageUrl, this)
                    }
                }
            }
        }
    }
}
