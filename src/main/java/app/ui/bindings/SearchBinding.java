/*
 * Gives typed access to the search screen: a CoordinatorLayout root and ten children found by ID,
 * including a text input with its hint, an app bar with a toolbar, an LceView, a refresh
 * container, a list and a scroll shadow view. bind looks each child up in order and throws a
 * NullPointerException naming the first ID it cannot find. On success it passes the root twice to
 * the constructor, so rootView and searchCoordinator are one object, and getRoot returns it.
 */
package app.ui.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import nz.co.obretor.news.R;
import nz.co.obretor.news.ui.common.components.CustomToolbar;
import nz.co.obretor.news.ui.common.components.LceView;
import nz.co.obretor.news.ui.common.components.SwipeRefreshLayout;

/**
 * View binding for the search screen.
 */
public final class SearchBinding implements ViewBinding {

    /**
     * Returned by getRoot; bind stores the passed view here after casting it to CoordinatorLayout.
     */
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppCompatEditText searchAutoComplete;

    @NonNull
    public final AppCompatTextView searchAutoCompleteHint;

    /** The root view itself. */
    @NonNull
    public final CoordinatorLayout searchCoordinator;

    @NonNull
    public final AppBarLayout searchContentNavbar;

    @NonNull
    public final CustomToolbar searchContentToolbar;

    @NonNull
    public final ConstraintLayout searchInputContainer;

    @NonNull
    public final LceView searchLce;

    @NonNull
    public final RecyclerView searchRecyclerView;

    @NonNull
    public final SwipeRefreshLayout searchRefreshContainer;

    @NonNull
    public final View searchScrollShadow;

    /**
     * Parameters follow the field declaration order, and the root appears both first and fourth;
     * bind passes the same object in both places.
     */
    public SearchBinding(@NonNull CoordinatorLayout rootView,
                         @NonNull AppCompatEditText searchAutoComplete,
                         @NonNull AppCompatTextView searchAutoCompleteHint,
                         @NonNull CoordinatorLayout searchCoordinator,
                         @NonNull AppBarLayout searchContentNavbar,
                         @NonNull CustomToolbar searchContentToolbar,
                         @NonNull ConstraintLayout searchInputContainer,
                         @NonNull LceView searchLce,
                         @NonNull RecyclerView searchRecyclerView,
                         @NonNull SwipeRefreshLayout searchRefreshContainer,
                         @NonNull View searchScrollShadow) {
        this.rootView = rootView;
        this.searchAutoComplete = searchAutoComplete;
        this.searchAutoCompleteHint = searchAutoCompleteHint;
        this.searchCoordinator = searchCoordinator;
        this.searchContentNavbar = searchContentNavbar;
        this.searchContentToolbar = searchContentToolbar;
        this.searchInputContainer = searchInputContainer;
        this.searchLce = searchLce;
        this.searchRecyclerView = searchRecyclerView;
        this.searchRefreshContainer = searchRefreshContainer;
        this.searchScrollShadow = searchScrollShadow;
    }

    /**
     * Binds the search view tree.
     *
     * @throws NullPointerException if a required child view is missing
     */
    @NonNull
    public static SearchBinding bind(@NonNull View view) {
        // Lookup order fixes which ID is reported when several are missing: search_autoComplete is
        // checked first, so a tree lacking both it and search_lce reports search_autoComplete.
        @Nullable AppCompatEditText autoComplete = ViewBindings.findChildViewById(view, R.id.search_autoComplete);
        if (autoComplete == null) {
            // getResourceName turns the numeric ID into its resource name, so the message
            // identifies the layout entry.
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_autoComplete));
        }
        @Nullable AppCompatTextView autoCompleteHint =
                ViewBindings.findChildViewById(view, R.id.search_autoCompleteHint);
        if (autoCompleteHint == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_autoCompleteHint));
        }
        // The cast sits between the lookups: a root that is not a CoordinatorLayout still throws
        // NullPointerException if either of the first two children is missing, and throws
        // ClassCastException here only once both exist.
        CoordinatorLayout root = (CoordinatorLayout) view;
        @Nullable AppBarLayout navbar = ViewBindings.findChildViewById(view, R.id.search_content_navbar);
        if (navbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_content_navbar));
        }
        @Nullable CustomToolbar toolbar = ViewBindings.findChildViewById(view, R.id.search_content_toolbar);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_content_toolbar));
        }
        @Nullable ConstraintLayout inputContainer = ViewBindings.findChildViewById(view, R.id.search_input_container);
        if (inputContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_input_container));
        }
        @Nullable LceView lceView = ViewBindings.findChildViewById(view, R.id.search_lce);
        if (lceView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_lce));
        }
        @Nullable RecyclerView recyclerView = ViewBindings.findChildViewById(view, R.id.search_recyclerView);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_recyclerView));
        }
        // This SwipeRefreshLayout is the app's own component imported from ui.common.components,
        // not the androidx class of that name, so the lookup's inferred type is that component.
        @Nullable SwipeRefreshLayout refreshContainer =
                ViewBindings.findChildViewById(view, R.id.search_refreshContainer);
        if (refreshContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_refreshContainer));
        }
        // Typed only as View, so any view type carrying this ID satisfies the lookup.
        @Nullable View shadowView = ViewBindings.findChildViewById(view, R.id.search_scrollShadow);
        if (shadowView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.search_scrollShadow));
        }
        // root is passed for both rootView and searchCoordinator; the next two arguments are the
        // input and its hint, matching the constructor's parameter order.
        return new SearchBinding(
                root,
                autoComplete,
                autoCompleteHint,
                root,
                navbar,
                toolbar,
                inputContainer,
                lceView,
                recyclerView,
                refreshContainer,
                shadowView);
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        // Returns the same CoordinatorLayout object that searchCoordinator holds.
        return rootView;
    }
}
