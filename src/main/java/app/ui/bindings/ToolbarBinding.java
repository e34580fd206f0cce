/*
 * Binds the toolbar component's three image buttons and its screen title under a root view.
 * inflate attaches the component layout to a given parent and binds that parent, which makes the
 * parent rootView. bind can also be called directly on any view that already holds these children.
 * Lookups stop at the first missing view and throw a NullPointerException with its resource name.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nz.co.obretor.news.R;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatImageButton extraButton;

  @NonNull
  public final AppCompatImageButton logo;

  @NonNull
  public final AppCompatImageButton rightButton;

  @NonNull
  public final AppCompatTextView screenTitle;

  public ToolbarBinding(@NonNull View rootView, @NonNull AppCompatImageButton extraButton,
      @NonNull AppCompatImageButton logo, @NonNull AppCompatImageButton rightButton,
      @NonNull AppCompatTextView screenTitle) {
    this.rootView = rootView;
    this.extraButton = extraButton;
    this.logo = logo;
    this.rightButton = rightButton;
    this.screenTitle = screenTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Holds the id currently being searched, so a break leaves the missing view's id for the
    // throw.
    int id;
    missingId: {
      id = R.id.toolbar_extraButton;
      AppCompatImageButton extraButton = ViewBindings.findChildViewById(rootView, id);
      if (extraButton == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      AppCompatImageButton logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.toolbar_rightButton;
      AppCompatImageButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.toolbar_screenTitle;
      AppCompatTextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      // No cast here: rootView stays a plain View, so any view type is accepted as the root.
      return new ToolbarBinding(rootView, extraButton, logo, rightButton, screenTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Runtime guard, since @NonNull is only an annotation; a null parent fails with the message
    // "parent" before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the views to parent, so the bind call
    // below searches parent.
    inflater.inflate(R.layout.component_toolbar, parent);
    return ToolbarBinding.bind(parent);
  }
}
