/*
 * Gives direct access to the heading, icon, logo, message and two buttons of the full-page error
 * component. Instances come from bind, which finds each view under an existing root, or from
 * inflate, which attaches the component layout to a parent and then binds that parent. Lookups run
 * in a fixed order and stop at the first view that is absent, and a NullPointerException names
 * that view by its resource.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nz.co.obretor.news.R;

public final class ErrorPageBinding implements ViewBinding {
  /**
   * After inflate this is the caller's parent, not a view from the component layout, because the
   * layout's views are attached under the parent.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatTextView errorHeading;

  @NonNull
  public final AppCompatImageView errorIcon;

  @NonNull
  public final AppCompatImageView errorLogo;

  @NonNull
  public final AppCompatTextView errorMessage;

  @NonNull
  public final AppCompatButton primaryButton;

  @NonNull
  public final AppCompatButton secondaryButton;

  public ErrorPageBinding(@NonNull View rootView, @NonNull AppCompatTextView errorHeading,
      @NonNull AppCompatImageView errorIcon, @NonNull AppCompatImageView errorLogo,
      @NonNull AppCompatTextView errorMessage, @NonNull AppCompatButton primaryButton,
      @NonNull AppCompatButton secondaryButton) {
    this.rootView = rootView;
    this.errorHeading = errorHeading;
    this.errorIcon = errorIcon;
    this.errorLogo = errorLogo;
    this.errorMessage = errorMessage;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorPageBinding bind(@NonNull View rootView) {
    // Holds the id being searched. For example, if the heading and icon are found but the logo is
    // not, id still holds R.id.error_logo when control reaches the throw.
    int id;
    missingId: {
      id = R.id.error_heading;
      AppCompatTextView errorHeading = ViewBindings.findChildViewById(rootView, id);
      if (errorHeading == null) {
        break missingId;
      }

      id = R.id.error_icon;
      AppCompatImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      id = R.id.error_logo;
      AppCompatImageView errorLogo = ViewBindings.findChildViewById(rootView, id);
      if (errorLogo == null) {
        break missingId;
      }

      id = R.id.error_message;
      AppCompatTextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.error_primary;
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.error_secondary;
      AppCompatButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed, so this return skips the throw below.
      return new ErrorPageBinding(rootView, errorHeading, errorIcon, errorLogo, errorMessage,
          primaryButton, secondaryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ErrorPageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit guard because @NonNull is not enforced at runtime; a null parent fails here with
    // the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the new views to parent, which is why
    // bind then searches parent itself.
    inflater.inflate(R.layout.component_fullpage_error, parent);
    return ErrorPageBinding.bind(parent);
  }
}
