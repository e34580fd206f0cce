/*
 * Gives typed access to the story group screen: a CoordinatorLayout root holding an AppBarLayout,
 * a ViewPager2 and a toolbar, each found by ID. bind checks the three children in turn and throws
 * a NullPointerException naming the first missing ID. Otherwise it passes the cast root twice, so
 * rootView and storyGroupCoordinator are the same object.
 */
package app.ui.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import nz.co.obretor.news.R;
import nz.co.obretor.news.ui.common.components.CustomToolbar;

/**
 * View binding for the story group screen.
 */
public final class StoryGroupBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout storyGroupAppBarLayout;

    @NonNull
    public final ViewPager2 storyGroupContentPager;

    /** The root view itself. */
    @NonNull
    public final CoordinatorLayout storyGroupCoordinator;

    @NonNull
    public final CustomToolbar storyGroupToolbar;

    /**
     * The root is expected in both the first and fourth positions; the other three arguments are
     * the app bar, the pager and the toolbar, in that order.
     */
    public StoryGroupBinding(@NonNull CoordinatorLayout rootView,
                             @NonNull AppBarLayout appbar,
                             @NonNull ViewPager2 contentPager,
                             @NonNull CoordinatorLayout storyGroup,
                             @NonNull CustomToolbar groupToolbar) {
        this.rootView = rootView;
        this.storyGroupAppBarLayout = appbar;
        this.storyGroupContentPager = contentPager;
        this.storyGroupCoordinator = storyGroup;
        this.storyGroupToolbar = groupToolbar;
    }

    /**
     * Binds the story group view tree.
     *
     * @throws NullPointerException if a required child view is missing
     */
    @NonNull
    public static StoryGroupBinding bind(@NonNull View view) {
        // Lookup order decides the reported ID when several are missing: the app bar is checked
        // before the pager and the toolbar.
        @Nullable AppBarLayout appbar = ViewBindings.findChildViewById(view, R.id.story_group_appBarLayout);
        if (appbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.story_group_appBarLayout));
        }
        @Nullable ViewPager2 contentPager = ViewBindings.findChildViewById(view, R.id.story_group_content_pager);
        if (contentPager == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.story_group_content_pager));
        }
        // The cast comes after the app bar and pager checks but before the toolbar check, so a
        // root of the wrong type with a missing toolbar throws ClassCastException, not
        // NullPointerException.
        CoordinatorLayout storyGroup = (CoordinatorLayout) view;
        @Nullable CustomToolbar groupToolbar = ViewBindings.findChildViewById(view, R.id.story_group_toolbar);
        if (groupToolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.story_group_toolbar));
        }
        return new StoryGroupBinding(
                storyGroup,
                appbar,
                contentPager,
                storyGroup,
                groupToolbar);
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
