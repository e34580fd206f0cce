/*
 * Turns image source strings into URIs and shows or delivers the images, mostly through Glide.
 * Every string goes through resolveUri and toUri, and relative ones are joined to
 * baseImageEndpoint by joinUrl. displayImage handles resource and attribute URIs itself and sends
 * all other URIs to Glide with options chosen by ImageType. loadDrawable gives a Drawable to
 * callbacks through DrawableTarget at a fixed size. preload only warms Glide for URIs whose scheme
 * is https.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.util.Util
import java.util.Locale
import nz.co.obretor.news.R
import ui.view.ContextDimens

class ImageLoader(
    private val context: Application,
    private val baseImageEndpoint: String = "https://www.news.example/"
) {

    enum class ImageType {
        STANDARD,
        GALLERY_FIT,
        GALLERY_CROP,
        CIRCLE_CROP
    }

    /**
     * Computed once from baseImageEndpoint, which is the only base that joinUrl receives in this
     * class.
     */
    private val endpointEndsWithSlash: Boolean = baseImageEndpoint.endsWith("/")

    /**
     * Glide target that passes the caller's original url string, not the resolved Uri, to the
     * callbacks; its lifecycle and placeholder hooks do nothing.
     */
    private class DrawableTarget(
        private val onSuccess: (url: String, resource: Drawable) -> Unit,
        private val url: String,
        private val onFailure: ((url: String) -> Unit)?,
        private val width: Int,
        private val height: Int
    ) : Target<Drawable> {

        // Glide stores its request here through setRequest and reads it back through getRequest.
        private var request: Request? = null

        override fun onLoadStarted(placeholder: Drawable?) {}

        override fun onLoadFailed(errorDrawable: Drawable?) {
            onFailure?.invoke(url)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            onSuccess.invoke(url, resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {}

        // Glide asks for the size before decoding. SIZE_ORIGINAL, the default in loadDrawable,
        // passes the check, while a width or height of 0 throws.
        override fun getSize(cb: SizeReadyCallback) {
            if (!Util.isValidDimensions(width, height)) {
                throw IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given" + " width: " + width + " and height: " + height + ", either provide dimensions in the constructor or call override()")
            }
            cb.onSizeReady(width, height)
        }

        override fun removeCallback(cb: SizeReadyCallback) {}

        override fun setRequest(request: Request?) {
            this.request = request
        }

        override fun getRequest(): Request? = this.request

        override fun onStart() {}

        override fun onStop() {}

        override fun onDestroy() {}
    }

    /**
     * Follows the chain of ContextWrapper base contexts until it reaches an Activity, or returns
     * null at a context that is not a wrapper.
     */
    fun getActivity(context: Context?): Activity? {
        return when (context) {
            null -> null
            is Activity -> context
            is ContextWrapper -> getActivity(context.baseContext)
            else -> null
        }
    }

    private fun isActivityFinished(view: ImageView?): Boolean {
        // A view with no Activity in its context chain counts as not finished, so its image still
        // loads.
        val activity = getActivity(view?.context) ?: return false
        return activity.isFinishing || activity.isDestroyed
    }

    // Joins base and path so that exactly one slash separates them
    private fun joinUrl(base: String, path: String): String {
        // For example, base "cdn/" with path "/a.png" drops one slash to give "cdn/a.png", base
        // "cdn" with "a.png" adds one to give "cdn/a.png", and the mixed cases are joined as they
        // are.
        return when {
            path.startsWith("/") && endpointEndsWithSlash -> "$base${path.substring(1)}"
            !path.startsWith("/") && !endpointEndsWithSlash -> "$base/$path"
            else -> "$base$path"
        }
    }

    fun loadDrawable(
        url: String,
        width: Int = Target.SIZE_ORIGINAL,
        height: Int = Target.SIZE_ORIGINAL,
        @DrawableRes fallback: Int = R.drawable.ic_fallback,
        @DrawableRes placeholder: Int = R.drawable.ic_placeholder,
        onFailure: ((url: String) -> Unit)? = null,
        onSuccess: (url: String, resource: Drawable) -> Unit
    ) {
        // Loads through the Application context, so the request is not tied to any view or
        // activity.
        var builder = Glide.with(context)
            .load(url.resolveUri())

        // A resource id of 0 leaves out the fallback or the placeholder.
        if (fallback != 0) {
            builder = builder.fallback(fallback)
        }

        if (placeholder != 0) {
            builder = builder.placeholder(placeholder)
        }

        builder.into(DrawableTarget(onSuccess, url, onFailure, width, height))
    }

    fun displayImage(
        source: String?,
        imageView: ImageView,
        imageType: ImageType = ImageType.STANDARD,
        @DrawableRes fallback: Int = R.drawable.ic_fallback,
        @DrawableRes placeholder: Int = R.drawable.bg_loading_placeholder,
        timeoutMs: Int? = null
    ) {
        // Starts no load for an ImageView whose activity is finishing or destroyed.
        if (isActivityFinished(imageView)) {
            return
        }

        // With no timeout given, Glide waits up to 25,000 ms.
        val timeout = timeoutMs ?: 25_000

        // Local resource URIs carry either a numeric resource id or a drawable name as last segment
        val uri = source?.resolveUri()

        when {
            // A null source shows the fallback at once, without using Glide.
            uri == null -> imageView.setImageResource(fallback)
            uri.scheme?.lowercase(Locale.ENGLISH) == ContentResolver.SCHEME_ANDROID_RESOURCE -> {
                val lastSegment = uri.lastPathSegment
                try {
                    // A numeric last segment is used directly as the resource id. A name such as
                    // "ic_logo" makes toInt throw, and the catch looks it up as a drawable
                    // instead.
                    imageView.setImageResource(lastSegment!!.toInt())
                } catch (ex: NumberFormatException) {
                    val resources = imageView.resources
                    // An empty or missing host falls back to the app's own package name.
                    val resourcePackage = uri.host?.takeIf { it.isNotEmpty() } ?: context.packageName
                    imageView.setImageResource(
                        resources.getIdentifier(lastSegment, "drawable", resourcePackage)
                    )
                }
            }
            uri.scheme?.lowercase(Locale.ENGLISH) == "android.attr" -> {
                val lastSegment = uri.lastPathSegment
                try {
                    // The numeric last segment goes to ContextDimens.resolveAttribute with the
                    // view's context, and the returned id is shown.
                    imageView.setImageResource(
                        ContextDimens.resolveAttribute(imageView.context, lastSegment!!.toInt())
                    )
                } catch (ex: NumberFormatException) {
                    // A last segment that is not a number shows the fallback.
                    imageView.setImageResource(fallback)
                }
            }
            else -> {
                // Only STANDARD sets a placeholder and a cross-fade. Every type uses the fallback
                // both for a null model and for a load error.
                when (imageType) {
                    ImageType.STANDARD -> Glide.with(imageView)
                        .load(uri)
                        .placeholder(placeholder)
                        .fallback(fallback)
                        .error(fallback)
                        .timeout(timeout)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView)

                    ImageType.GALLERY_CROP -> Glide.with(imageView)
                        .load(uri)
                        .timeout(timeout)
                        .fallback(fallback)
                        .error(fallback)
                        .centerCrop()
                        .into(imageView)

                    ImageType.GALLERY_FIT -> Glide.with(imageView)
                        .load(uri)
                        .timeout(timeout)
                        .fallback(fallback)
                        .error(fallback)
                        .fitCenter()
                        .into(imageView)

                    ImageType.CIRCLE_CROP -> Glide.with(imageView)
                        .load(uri)
                        .timeout(timeout)
                        .fallback(fallback)
                        .error(fallback)
                        .circleCrop()
                        .into(imageView)
                }
            }
        }
    }

    /**
     * Relative paths are first joined to the base endpoint, so they are preloaded when that base
     * uses https. Null input and other schemes do nothing.
     */
    fun preload(url: String?) {
        val parsedUri = url?.resolveUri()

        when (parsedUri?.scheme?.lowercase(Locale.ENGLISH)) {
            "https" -> Glide.with(context).load(parsedUri).preload()
            else -> {}
        }
    }

    private fun String.resolveUri(): Uri = toUri(this)

    @VisibleForTesting
    fun toUri(source: String): Uri {
        val result = Uri.parse(source)

        // A URI with a scheme is returned unchanged. Anything else is treated as a path under
        // baseImageEndpoint and parsed again after joinUrl.
        if (result.isAbsolute) {
            return result
        } else {
            return Uri.parse(joinUrl(baseImageEndpoint, source))
        }
    }
}
