/*
 * Binds a component made of a Lottie animation, an ErrorPage and a FrameLayout, all found under
 * one root view. inflate attaches the component layout to a parent and binds that parent, which
 * makes the parent rootView. bind alone works on any view that already holds these three children.
 * A missing child stops binding with a NullPointerException that names it.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import nz.co.obretor.news.R;
import nz.co.obretor.news.ui.common.components.ErrorPage;

public final class LceBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final LottieAnimationView lottieAnimation;

  @NonNull
  public final ErrorPage errorPage;

  @NonNull
  public final FrameLayout loadingOther;

  public LceBinding(@NonNull View rootView, @NonNull LottieAnimationView lottieAnimation,
      @NonNull ErrorPage errorPage, @NonNull FrameLayout loadingOther) {
    this.rootView = rootView;
    this.lottieAnimation = lottieAnimation;
    this.errorPage = errorPage;
    this.loadingOther = loadingOther;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LceBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so the throw below can name whichever of the three views was
    // absent.
    int id;
    missingId: {
      id = R.id.lce_coreLoadingAnim;
      LottieAnimationView lottieAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimation == null) {
        break missingId;
      }

      id = R.id.lce_error;
      ErrorPage errorPage = ViewBindings.findChildViewById(rootView, id);
      if (errorPage == null) {
        break missingId;
      }

      id = R.id.lce_loadingOther;
      FrameLayout loadingOther = ViewBindings.findChildViewById(rootView, id);
      if (loadingOther == null) {
        break missingId;
      }

      return new LceBinding(rootView, lottieAnimation, errorPage, loadingOther);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LceBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is not enforced at runtime; a null parent fails here
    // with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_lce, parent);
    // Binds parent, not a view returned by inflate, because the two-argument inflate attached the
    // layout's views under parent.
    return LceBinding.bind(parent);
  }
}
