/*
 * Binds the home screen layout: a FrameLayout root, two pagers, a CoordinatorLayout, an app bar,
 * tabs, a custom toolbar, and two included sub-layouts that are stored as their own binding
 * objects. bind resolves the six plain views first, then each include, and passes each include's
 * view to the matching binding's bind so its children are resolved too. The first missing id stops
 * the process with a NullPointerException. The cast of the root comes last.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import nz.co.obretor.news.R;
import nz.co.obretor.news.ui.common.components.CustomToolbar;

public final class HomeBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ViewPager2 bottomNavPager;

  @NonNull
  public final CoordinatorLayout content;

  @NonNull
  public final AppBarLayout contentNavbar;

  @NonNull
  public final ViewPager2 contentPager;

  @NonNull
  public final TabLayout contentTabs;

  @NonNull
  public final CustomToolbar contentToolbar;

  /**
   * Holds the nested binding built from the view with id home_include_menu, not the raw view;
   * reach the menu's children through this object.
   */
  @NonNull
  public final HomeMenuBinding includeMenu;

  @NonNull
  public final SearchBinding includeSearch;

  public HomeBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 bottomNavPager,
      @NonNull CoordinatorLayout content, @NonNull AppBarLayout contentNavbar,
      @NonNull ViewPager2 contentPager, @NonNull TabLayout contentTabs,
      @NonNull CustomToolbar contentToolbar, @NonNull HomeMenuBinding includeMenu,
      @NonNull SearchBinding includeSearch) {
    this.rootView = rootView;
    this.bottomNavPager = bottomNavPager;
    this.content = content;
    this.contentNavbar = contentNavbar;
    this.contentPager = contentPager;
    this.contentTabs = contentTabs;
    this.contentToolbar = contentToolbar;
    this.includeMenu = includeMenu;
    this.includeSearch = includeSearch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.home_bottom_nav_pager;
      ViewPager2 bottomNavPager = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavPager == null) {
        break missingId;
      }

      id = R.id.home_content;
      CoordinatorLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.home_content_navbar;
      AppBarLayout contentNavbar = ViewBindings.findChildViewById(rootView, id);
      if (contentNavbar == null) {
        break missingId;
      }

      id = R.id.home_content_pager;
      ViewPager2 contentPager = ViewBindings.findChildViewById(rootView, id);
      if (contentPager == null) {
        break missingId;
      }

      id = R.id.home_content_tabs;
      TabLayout contentTabs = ViewBindings.findChildViewById(rootView, id);
      if (contentTabs == null) {
        break missingId;
      }

      id = R.id.home_content_toolbar;
      CustomToolbar contentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (contentToolbar == null) {
        break missingId;
      }

      id = R.id.home_include_menu;
      // Fetched as a plain View because the include is wrapped by its own binding class, which
      // needs only the include's root.
      View includeMenu = ViewBindings.findChildViewById(rootView, id);
      if (includeMenu == null) {
        break missingId;
      }
      // Runs before the search include is looked up. Any exception thrown inside the menu binding
      // propagates from here, and the search include is never checked.
      HomeMenuBinding binding_includeMenu = HomeMenuBinding.bind(includeMenu);

      id = R.id.home_include_search;
      View includeSearch = ViewBindings.findChildViewById(rootView, id);
      if (includeSearch == null) {
        break missingId;
      }
      // Same pattern for the search include: the field stores the wrapping binding, not the view.
      SearchBinding binding_includeSearch = SearchBinding.bind(includeSearch);

      // Throws ClassCastException if the root is not a FrameLayout. This happens only after all
      // eight lookups and both nested binds have succeeded.
      return new HomeBinding((FrameLayout) rootView, bottomNavPager, content, contentNavbar,
          contentPager, contentTabs, contentToolbar, binding_includeMenu, binding_includeSearch);
    }
    // For example, if home_content_tabs is absent, id still holds R.id.home_content_tabs, the
    // message names that entry, and the toolbar and includes are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
