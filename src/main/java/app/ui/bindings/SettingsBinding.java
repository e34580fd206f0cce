/*
 * Gives typed access to the settings screen: a CoordinatorLayout root and four children found by
 * ID, namely a RecyclerView, an inner ConstraintLayout, an LceView and a toolbar. bind looks each
 * child up in order and throws a NullPointerException naming the first missing ID. Otherwise it
 * casts the root and builds the binding, whose fields are final and set once in the constructor.
 */
package app.ui.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nz.co.obretor.news.R;
import nz.co.obretor.news.ui.common.components.CustomToolbar;
import nz.co.obretor.news.ui.common.components.LceView;

/**
 * View binding for the settings screen.
 */
public final class SettingsBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final RecyclerView contentRecyclerView;

    @NonNull
    public final ConstraintLayout fragmentSettingsContainer;

    @NonNull
    public final LceView settingsLce;

    @NonNull
    public final CustomToolbar settingsToolbar;

    /**
     * Parameter order is recycler view, container, LceView, toolbar, matching the field order;
     * each argument is stored without a null check.
     */
    public SettingsBinding(@NonNull CoordinatorLayout rootView,
                           @NonNull RecyclerView content_recyclerview,
                           @NonNull ConstraintLayout rootFragmentSettingView,
                           @NonNull LceView settings_lce,
                           @NonNull CustomToolbar settings_toolbar) {
        this.rootView = rootView;
        this.contentRecyclerView = content_recyclerview;
        this.fragmentSettingsContainer = rootFragmentSettingView;
        this.settingsLce = settings_lce;
        this.settingsToolbar = settings_toolbar;
    }

    /**
     * Binds the settings view tree.
     *
     * @throws NullPointerException if a required child view is missing
     */
    @NonNull
    public static SettingsBinding bind(@NonNull View view) {
        // Lookups run in field order, so the first missing ID in that order is the one reported;
        // e.g. a tree lacking both settings_lce and settings_toolbar reports settings_lce.
        @Nullable RecyclerView contentRecyclerView = ViewBindings.findChildViewById(view, R.id.content_recyclerView);
        if (contentRecyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.content_recyclerView));
        }

        @Nullable ConstraintLayout rootFragmentSettingView =
                ViewBindings.findChildViewById(view, R.id.fragmentSettingsContainer);
        if (rootFragmentSettingView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.fragmentSettingsContainer));
        }

        @Nullable LceView settingsLce = ViewBindings.findChildViewById(view, R.id.settings_lce);
        if (settingsLce == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.settings_lce));
        }

        @Nullable CustomToolbar settingsToolbar = ViewBindings.findChildViewById(view, R.id.settings_toolbar);
        if (settingsToolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.settings_toolbar));
        }

        // The root is cast only after all four lookups succeed, so a root that is not a
        // CoordinatorLayout throws ClassCastException here rather than a missing-view error.
        return new SettingsBinding(
                (CoordinatorLayout) view,
                contentRecyclerView,
                rootFragmentSettingView,
                settingsLce,
                settingsToolbar);
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        // Returns the view given to bind, not fragmentSettingsContainer, which is a child found by
        // ID.
        return rootView;
    }
}
