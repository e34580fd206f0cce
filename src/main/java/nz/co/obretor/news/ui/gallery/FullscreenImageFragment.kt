/*
 * Shows one image full screen with its caption, and closes through the view model when the exit
 * button is tapped. A custom factory builds the view model from the navigation arguments and from
 * the repositories and resources held by App.provider. Once the view exists, the image, the
 * caption text and the root view's accessibility description are filled from the view model's
 * headline and body. Nothing is drawn when headline is null.
 */
package nz.co.obretor.news.ui.gallery

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import app.ui.content.BaseNavigationFragment
import gallery.ArticleSummaryViewModel
import gallery.FullscreenImageFragmentArgs
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import app.ads.ImageLoader
import app.ui.util.setLightStatusBars
import ui.view.applyTextDefaults

class FullscreenImageFragment :
    BaseNavigationFragment<ArticleSummaryViewModel>(R.layout.fragment_fullscreen_image) {
    private val args: FullscreenImageFragmentArgs by navArgs()

    override fun shouldUseMainActivity(): Boolean = false

    override val viewModel: ArticleSummaryViewModel by viewModels(
        factoryProducer = {
            object : AbstractSavedStateViewModelFactory(this, arguments) {
                /**
                 * The factory ignores key, modelClass and the saved-state handle, so every request
                 * yields an ArticleSummaryViewModel built from imageUrl and caption; args is read
                 * lazily here, on the first viewModel access.
                 */
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    val container = App.provider
                    return ArticleSummaryViewModel(
                        args.imageUrl,
                        args.caption,
                        container.contentContainer.summaryRepository,
                        container.contentContainer.newsRepository,
                        container.context.resources
                    ) as T
                }
            }
        }
    )

    override fun setupContent() {
        logScreenView("/fullscreen-image-viewer")
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the non-light status bar styling is applied again whenever
        // the fragment comes back to the foreground.
        requireActivity().setLightStatusBars(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<ImageView>(R.id.fullscreenGallery_exit)
            .setOnClickListener {
                viewModel.dismiss()
            }
        // The caption and description are only set up when there is an image to show
        viewModel.headline?.let { viewImage ->
            App.provider
                .imageLoader
                .displayImage(
                    source = viewImage,
                    imageView = view.requireViewById(R.id.fullscreenGallery_image),
                    imageType = ImageLoader.ImageType.GALLERY_FIT
                )
            view.findViewById<TextView>(R.id.fullscreenGallery_image_caption)?.apply {
                // setText is skipped when body is null, which leaves the layout's own text in
                // place, but applyTextDefaults still runs.
                viewModel.body?.let(this::setText)
                applyTextDefaults()
            }
            // With a null body the accessibility string is formatted with an empty string in its
            // place.
            view.contentDescription = resources.getString(R.string.acc_image, (viewModel.body ?: ""))
        }
    }
}
