/*
 * Shows a video tile with image, caption and length, and hands playback to a shared PlayerOwner
 * keyed by video id. bind decides whether the item waits for a tap or reattaches to an existing
 * player. bindPlayer then either starts a new player or resumes one that was playing. Items that
 * are not active at the current time show an unavailable image and release their player.
 * initPlayer sizes the player from the image view's measured size.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdProvider
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.feed.decor.BaseViewHolder
import app.player.PlayerOwner
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.player.Player
import ui.view.clampLines as limitLines
import ui.view.setDefaultDebounceClickListener
import ui.view.showWithAnimation

class VideoViewHolder(
  private val timeProvider: RelativeTimeFormatter,
  private val imageProvider: ImageLoader,
  private val adProvider: AdProvider,
  private val analyticsProvider: AnalyticsTracker,
  private val playerOwner: PlayerOwner,
  parent: ViewGroup,
) : BaseViewHolder<ViewGroup, VideoVmi2>(
  parent = parent,
  layoutResId = R.layout.component_video,
), PlayerHost {

  /**
   * This holder has no parent holder or recycler view to report to the player host.
   */
  override val viewHolder: RecyclerView.ViewHolder = this
  override val parentHolder: RecyclerView.ViewHolder? = null
  override val recyclerView: RecyclerView? = null

  override val videoId: String?
    get() = vm?.dataId

  override var player: Player? = null

  private var imageView: ImageView? = null
  private var captionView: TextView? = null
  private var lengthView: TextView? = null
  private var playView: View? = null

  @SuppressLint("NotifyDataSetChanged")
  fun refreshData() {}

  /**
   * The size comes from the image's measured size, which is 0×0 before layout. videoId is asserted
   * non-null, so a view model must be bound before this is called.
   */
  @Synchronized
  fun initPlayer(view: View): Player? {
    imageView = imageView ?: view.findViewById(R.id.video_image)
    val image = imageView ?: return null
    val size = Point(image.measuredWidth, image.measuredHeight)
    player = playerOwner.getOrCreatePlayer(this, size, videoId!!)
    playerOwner.refreshHolder(this)
    return player
  }

  override fun onViewCreated(view: ViewGroup) {
    super.onViewCreated(view)

    imageView = view.findViewById(R.id.video_image)
    captionView = view.findViewById(R.id.video_caption)
    lengthView = view.findViewById(R.id.video_length)
    playView = view.findViewById(R.id.video_play)
  }

  private fun bindPlayer(view: View, vm: VideoVmi2) {
    // replace image if out of range, remove play button and length, stop video if playing
    if (!vm.isActiveAt(timeProvider = timeProvider)) {
      showUnavailable(vm = vm)
      // Releases any player the owner holds for this id, so playback stops once the video falls
      // out of its active window.
      playerOwner.releasePlayer(vm.data.id)
      return
    }

    // set up video if not already, otherwise resume a player that was playing
    when {
      // A new playback starts only when neither the owner nor this holder already has a player for
      // this id.
      !playerOwner.hasPlayer(vm.data.id) && player?.videoId != vm.data.id -> {
        initPlayer(view)?.apply {
          playVideo(
            adUrl = vm.imaUrl,
            analyticsConfig = vm.analyticsConfig,
            playbackAnalyticsConfig = vm.legacyAnalyticsConfig,
            videoItem = vm.data,
            adProvider = this@VideoViewHolder.adProvider,
            analyticsProvider = this@VideoViewHolder.analyticsProvider,
            onPlay = { playerOwner.pauseOtherPlayers(this@VideoViewHolder.videoId!!) },
          )
        }
      }
      else -> {
        // Otherwise a fresh player is created and, if it reports wasPlaying, resumed and the flag
        // cleared.
        initPlayer(view)?.takeIf { it.wasPlaying }?.apply {
          this@VideoViewHolder.player?.resumeVideo()
          wasPlaying = false
        }
      }
    }
    // hide play button and length
    lengthView?.showWithAnimation(visible = false)
    playView?.showWithAnimation(visible = false)
  }

  /**
   * Falls back to the normal image when no unavailable image URL is given, and removes the click
   * listener so a tap cannot start playback.
   */
  private fun showUnavailable(vm: VideoVmi2) {
    val parent = view ?: return
    imageView?.let { view ->
      imageProvider.displayImage(source = vm.streamUnavailableImageUrl ?: vm.imageUrl, imageView = view)
    }
    parent.contentDescription = parent.resources
      .getString(R.string.acc_video_not_available)
    lengthView?.showWithAnimation(visible = false)
    playView?.showWithAnimation(visible = false)
    parent.setOnClickListener(null)
  }

  override fun bind(vm: VideoVmi2) {
    // Compared before super.bind replaces the stored view model.
    val wasPlayingThisItem = this.vm == vm
    super.bind(vm)

    // a newly bound item whose video is not active waits for a click
    val startPlayerWithoutClick =
      if (wasPlayingThisItem) 0
      else if (!playerOwner.hasPlayer(videoId!!)) 1
      else 0
    // The caption and length stay unset when there is no view.
    val parent = view ?: return
    captionView?.apply {
      text = vm.captionWithSource
      limitLines()
    }
    lengthView?.text = vm.length ?: ""
    when {
      vm.isActiveAt(timeProvider = timeProvider) -> {
        imageView?.let { view ->
          imageProvider.displayImage(source = vm.imageUrl, imageView = view)
        }
        parent.contentDescription = parent.resources
          .getString(R.string.acc_video, vm.length, vm.captionWithSource)
        when {
          // This branch and the final else both wait for a tap. The listener removes itself after
          // the first tap, so bindPlayer runs once per bind.
          startPlayerWithoutClick != 0 -> {
            lengthView?.showWithAnimation(visible = true)
            playView?.showWithAnimation(visible = true)
            parent.setDefaultDebounceClickListener {
              bindPlayer(parent, vm)
              parent.setOnClickListener(null)
            }
          }
          // Reached on a rebind of the same item, or when the owner already holds a player for
          // this id, so playback reattaches without a tap.
          playerOwner.hasPlayer(vm.data.id) || player != null -> {
            bindPlayer(parent, vm)
            player?.let {
              // If the player is not ready yet, initPlayer runs again after 400 ms, by which point
              // the image may have been measured.
              if (!it.isReady) parent.postDelayed({ initPlayer(parent) }, 400L)
            }
          }
          else -> {
            lengthView?.showWithAnimation(visible = true)
            playView?.showWithAnimation(visible = true)
            parent.setDefaultDebounceClickListener {
              bindPlayer(parent, vm)
              parent.setOnClickListener(null)
            }
          }
        }
      }
      else -> showUnavailable(vm = vm)
    }
  }
}
