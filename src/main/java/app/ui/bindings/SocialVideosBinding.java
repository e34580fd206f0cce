/*
 * Binds the social videos section: a ConstraintLayout root with a NestedRecyclerView, a
 * FlexboxLayout held as tags, and three text views for the title, caption and description. bind
 * looks up the five children in a fixed order and casts the root only after all of them are found.
 * The first missing child raises a NullPointerException that names its resource.
 */
package app.ui.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import nz.co.obretor.news.R;
import nz.co.obretor.news.ui.common.components.util.NestedRecyclerView;

public final class SocialVideosBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * If the view with this id is a plain RecyclerView, the assignment in bind throws
   * ClassCastException, because the typed lookup casts its result to this class.
   */
  @NonNull
  public final NestedRecyclerView recyclerView;

  @NonNull
  public final FlexboxLayout tags;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView videoCaption;

  @NonNull
  public final AppCompatTextView videoDescription;

  public SocialVideosBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedRecyclerView recyclerView, @NonNull FlexboxLayout tags,
      @NonNull AppCompatTextView title, @NonNull AppCompatTextView videoCaption,
      @NonNull AppCompatTextView videoDescription) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.tags = tags;
    this.title = title;
    this.videoCaption = videoCaption;
    this.videoDescription = videoDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialVideosBinding bind(@NonNull View rootView) {
    // Id of the lookup in progress; the throw reads it after a break.
    int id;
    missingId: {
      id = R.id.socialVideos_recyclerView;
      NestedRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.socialVideos_tags;
      FlexboxLayout tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      id = R.id.socialVideos_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.socialVideos_video_caption;
      AppCompatTextView videoCaption = ViewBindings.findChildViewById(rootView, id);
      if (videoCaption == null) {
        break missingId;
      }

      id = R.id.socialVideos_video_description;
      AppCompatTextView videoDescription = ViewBindings.findChildViewById(rootView, id);
      if (videoDescription == null) {
        break missingId;
      }

      // All five children exist at this point; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new SocialVideosBinding((ConstraintLayout) rootView, recyclerView, tags, title,
          videoCaption, videoDescription);
    }
    // For example, if the title is found but socialVideos_video_caption is not, id holds the
    // caption's id and the description is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
