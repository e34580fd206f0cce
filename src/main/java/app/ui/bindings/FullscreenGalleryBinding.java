/*
 * Caches the exit control, caption, icon and pager of the fullscreen gallery layout, and exposes
 * the root view twice, as rootView and as container. bind looks up the four children in order and
 * throws a NullPointerException naming the first one it cannot find. The class has no inflate
 * factory, so bind needs a view tree that has already been built.
 */
package app.ui.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import nz.co.obretor.news.R;

public final class FullscreenGalleryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView exitButton;

  @NonNull
  public final AppCompatTextView imageCaption;

  @NonNull
  public final AppCompatImageView imageIcon;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ConstraintLayout container;

  public FullscreenGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView exitButton, @NonNull AppCompatTextView imageCaption,
      @NonNull AppCompatImageView imageIcon, @NonNull ViewPager2 pager,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.imageCaption = imageCaption;
    this.imageIcon = imageIcon;
    this.pager = pager;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenGalleryBinding bind(@NonNull View rootView) {
    // Tracks the current lookup, so the throw after the block names the view whose absence caused
    // the break.
    int id;
    missingId: {
      id = R.id.fullscreenGallery_exit;
      AppCompatImageView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.fullscreenGallery_image_caption;
      AppCompatTextView imageCaption = ViewBindings.findChildViewById(rootView, id);
      if (imageCaption == null) {
        break missingId;
      }

      id = R.id.fullscreenGallery_image_icon;
      AppCompatImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.gallery_pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root view doubles as the container
      ConstraintLayout container = (ConstraintLayout) rootView;

      // This cast and the one above both throw ClassCastException if the root is not a
      // ConstraintLayout. They run only after all four children are found, so a missing child is
      // reported before a wrong root type.
      return new FullscreenGalleryBinding((ConstraintLayout) rootView, exitButton, imageCaption,
          imageIcon, pager, container);
    }
    // Reached only through a break, with id still set to the failed lookup. For example, it holds
    // R.id.gallery_pager when the first three children exist but the pager does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
