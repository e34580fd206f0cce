/*
 * Shows a gallery full screen in a swipeable ViewPager2 and keeps the pager and the view model's
 * selected index in step in both directions. Swipes reach the view model through onPageSelected,
 * while changes to currentIndexLive move the pager without animation. Each emission of imagesLive
 * builds a fresh GalleryAdapter and restores the selected page. Caption updates refresh the
 * caption text and the root view's accessibility description. The view binding exists only between
 * onViewCreated and onDestroyView.
 */
package nz.co.obretor.news.ui.gallery

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import app.ui.gallery.GalleryAdapter
import app.ui.bindings.FullscreenGalleryBinding
import app.ui.content.BaseNavigationFragment
import gallery.GalleryFragmentArgs
import gallery.GalleryViewModel
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import app.ui.util.setLightStatusBars
import ui.view.applyTextDefaults

class GalleryFragment : BaseNavigationFragment<GalleryViewModel>(R.layout.fragment_fullscreen_gallery) {
    private val args: GalleryFragmentArgs by navArgs()
    private var _binding: FullscreenGalleryBinding? = null
    /**
     * This throws if read before onViewCreated or after onDestroyView; the caption observer uses
     * _binding directly for that reason.
     */
    private val binding get() = _binding!!
    /**
     * The adapter stays null until imagesLive first emits, so refreshAdapter does nothing before
     * then.
     */
    private var adapter: GalleryAdapter? = null

    override fun applyWindowStyle() {
        requireActivity().setLightStatusBars(false)
    }

    override val viewModel: GalleryViewModel by viewModels(
        factoryProducer = {
            object : AbstractSavedStateViewModelFactory(this, arguments) {
                /**
                 * Every request yields a GalleryViewModel built from galleryId and storyId plus
                 * the shared repositories, resources and analytics tracker; the saved-state handle
                 * is not used.
                 */
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    val container = App.provider
                    return GalleryViewModel(
                        args.galleryId,
                        args.storyId,
                        container.contentContainer.summaryRepository,
                        container.contentContainer.newsRepository,
                        container.context.resources,
                        container.analyticsTracker
                    ) as T
                }
            }
        }
    )

    override fun shouldUseMainActivity(): Boolean = false

    override fun setupContent() {
        logScreenView("/fullscreen-gallery-viewer")
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapter() = adapter?.notifyDataSetChanged()

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bind binder to view
        _binding = FullscreenGalleryBinding.bind(view)
        val pager = binding.pager

        binding.exitButton.setOnClickListener {
            viewModel.dismiss()
        }

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.onPageSelected(position)
            }
        })

        // Jump to the selected image without animating when the index changes elsewhere
        observe(viewModel.currentIndexLive) { newIndex ->
            if (pager.currentItem != newIndex) {
                // The check stops a feedback loop: after a swipe to page 3, onPageSelected reports
                // 3 and the view model emits 3, but the pager is already on that page, so it is
                // not set again.
                pager.setCurrentItem(newIndex, false)
            }
        }

        observe(viewModel.caption) { image ->
            _binding?.imageCaption?.apply {
                image?.let(this::setText)
                applyTextDefaults()
            }
            view.contentDescription = resources.getString(R.string.acc_image, (image ?: ""))
        }

        // Each new image list replaces the adapter entirely instead of updating the existing one,
        // and reassigning it resets the pager; the selected page is restored right after.
        observe(viewModel.imagesLive) { pagerImages ->
            val selected = viewModel.currentIndexLive.value ?: pager.currentItem
            adapter = GalleryAdapter(
                isFullScreen = true,
                imageProvider = App.provider.imageLoader,
                layoutRes = R.layout.view_gallery_scalable_image_fullscreen
            ).apply {
                setItems(pagerImages)
            }
            pager.adapter = adapter
            pager.setCurrentItem(selected, false)
        }
    }
}
