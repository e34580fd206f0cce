/*
 * Binds a live stream layout: a FrameLayout root with a close button, a ConstraintLayout
 * container, text views for date, title and live label, an image, a video icon and a spacer view.
 * bind checks all eight children in order before it casts the root. The first absent child is
 * reported by resource name in a NullPointerException.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nz.co.obretor.news.R;

public final class LiveStreamBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatTextView liveLabel;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatImageView videoIcon;

  /**
   * Found through R.id.topSpacing, which lacks the liveStream_ prefix the other ids share. Because
   * it is typed as a plain View, only View methods are available without a cast.
   */
  @NonNull
  public final View topSpacing;

  public LiveStreamBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton closeButton, @NonNull ConstraintLayout container,
      @NonNull AppCompatTextView date, @NonNull AppCompatImageView image,
      @NonNull AppCompatTextView liveLabel, @NonNull AppCompatTextView title,
      @NonNull AppCompatImageView videoIcon, @NonNull View topSpacing) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.container = container;
    this.date = date;
    this.image = image;
    this.liveLabel = liveLabel;
    this.title = title;
    this.videoIcon = videoIcon;
    this.topSpacing = topSpacing;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveStreamBinding bind(@NonNull View rootView) {
    // Current lookup id; after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.liveStream_close;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.liveStream_container;
      // Looked up by its own id, so here container is a child view and a different object from
      // rootView, unlike the gallery and license bindings where the root doubles as container.
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.liveStream_date;
      AppCompatTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.liveStream_image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.liveStream_liveLbl;
      AppCompatTextView liveLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveLabel == null) {
        break missingId;
      }

      id = R.id.liveStream_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.liveStream_videoIcon;
      AppCompatImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // Checked last. If every other view is present but this one is not, the message names the
      // topSpacing entry.
      id = R.id.topSpacing;
      View topSpacing = ViewBindings.findChildViewById(rootView, id);
      if (topSpacing == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only once all eight children are found; a root of any
      // other type throws ClassCastException here.
      return new LiveStreamBinding((FrameLayout) rootView, closeButton, container, date, image,
          liveLabel, title, videoIcon, topSpacing);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
