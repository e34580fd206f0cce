/*
 * Binds the license information screen: a CoordinatorLayout root with an app bar, an LceView, a
 * custom toolbar and a WebView. bind looks up the four children in order and exposes the root
 * twice, as rootView and as container. A missing child ends binding with a NullPointerException
 * that names its resource.
 */
package app.ui.bindings;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import nz.co.obretor.news.R;
import nz.co.obretor.news.ui.common.components.CustomToolbar;
import nz.co.obretor.news.ui.common.components.LceView;

public final class LicenseInfoBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LceView lce;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final CustomToolbar toolbar;

  @NonNull
  public final WebView webView;

  public LicenseInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LceView lce,
      @NonNull CoordinatorLayout container, @NonNull CustomToolbar toolbar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.lce = lce;
    this.container = container;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LicenseInfoBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the throw after the block names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.licenseInfo_appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.licenseInfo_lce;
      LceView lce = ViewBindings.findChildViewById(rootView, id);
      if (lce == null) {
        break missingId;
      }

      // The root view doubles as the container
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.licenseInfo_toolbar;
      CustomToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.licenseInfo_webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Both casts of the root throw ClassCastException unless the root is a CoordinatorLayout.
      // The first cast runs after the LceView is found but before the toolbar and WebView are
      // checked, so a root of the wrong type fails there even when a later view is also missing.
      return new LicenseInfoBinding((CoordinatorLayout) rootView, appBarLayout, lce, container,
          toolbar, webView);
    }
    // For example, with the app bar and LceView present but licenseInfo_toolbar absent, id holds
    // the toolbar's id and the message names its resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
