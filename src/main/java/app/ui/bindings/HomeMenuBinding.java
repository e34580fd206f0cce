/*
 * Gives typed access to the home menu screen: a CoordinatorLayout root plus a toolbar and a
 * RecyclerView found by ID. bind casts the given view, looks up the two children, and throws a
 * NullPointerException naming the first missing ID. Otherwise it builds the binding, passing the
 * root twice so that rootView and homeMenuCoordinator hold the same object.
 */
package app.ui.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nz.co.obretor.news.R;
import nz.co.obretor.news.ui.common.components.CustomToolbar;

/**
 * View binding for the home menu screen.
 */
public final class HomeMenuBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootView;

    /** The root view itself. */
    @NonNull
    public final CoordinatorLayout homeMenuCoordinator;

    @NonNull
    public final CustomToolbar homeMenuToolbar;

    @NonNull
    public final RecyclerView homeMenuRecyclerView;

    /**
     * Argument order is root, coordinator, recycler view, toolbar, which differs from the field
     * declaration order; swapping the last two does not compile because their types differ.
     */
    public HomeMenuBinding(@NonNull CoordinatorLayout rootView,
                           @NonNull CoordinatorLayout navbar,
                           @NonNull RecyclerView homeMenuRecyclerView,
                           @NonNull CustomToolbar homeMenuToolbar) {
        this.rootView = rootView;
        this.homeMenuCoordinator = navbar;
        this.homeMenuToolbar = homeMenuToolbar;
        this.homeMenuRecyclerView = homeMenuRecyclerView;
    }

    /**
     * Binds the home menu view tree.
     *
     * @throws NullPointerException if a required child view is missing
     */
    @NonNull
    public static HomeMenuBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root that is not a CoordinatorLayout fails with
        // ClassCastException before any missing child is checked.
        @NonNull CoordinatorLayout navbar = (CoordinatorLayout) rootView;
        @Nullable RecyclerView homeMenuRecyclerView =
                ViewBindings.findChildViewById(rootView, R.id.home_menu_recyclerView);
        if (homeMenuRecyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.home_menu_recyclerView));
        }
        @Nullable CustomToolbar homeMenuToolbar = ViewBindings.findChildViewById(rootView, R.id.home_menu_toolbar);
        if (homeMenuToolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.home_menu_toolbar));
        }
        return new HomeMenuBinding(navbar, navbar, homeMenuRecyclerView, homeMenuToolbar);
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
