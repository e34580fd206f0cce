/*
 * Holds typed references to the eight views of the view_badge layout: a FrameLayout root and seven
 * children found by ID. inflate builds the view tree from the layout, optionally attaches it, and
 * hands it to bind. bind looks up each child and throws a NullPointerException naming the first ID
 * it cannot find; otherwise it passes the root and the children to the constructor. Every field is
 * final and set once, so a binding always points at the tree it was made from.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nz.co.obretor.news.R;

/**
 * View binding for view_badge.xml.
 */
public final class BadgeBinding implements ViewBinding {

    /**
     * Returned by getRoot; bind fills it by casting the passed view, so that view must be a
     * FrameLayout.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final AppCompatImageView badgeBorderBackground;

    @NonNull
    public final ConstraintLayout badgeContainer;

    @NonNull
    public final AppCompatImageView badgeLeftIcon;

    @NonNull
    public final AppCompatImageView badgeLeftIconAnimation;

    @NonNull
    public final AppCompatImageView badgeSolidBackground;

    @NonNull
    public final View badgeStartDivider;

    @NonNull
    public final AppCompatTextView badgeTitle;

    /**
     * Inflates view_badge.xml and binds it.
     *
     * @param inflater inflater used for the layout
     * @param parent parent the view is added to when {@code attachToParent} is true
     * @param attachToParent whether to add the inflated view to {@code parent}
     */
    @NonNull
    public static BadgeBinding inflate(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup parent,
                                       boolean attachToParent) {
        // The parent is still passed so the inflater can build the root's layout params from it,
        // but attaching is always false here and is done by hand below.
        View view = inflater.inflate(R.layout.view_badge, parent, false);
        // When attachToParent is true, parent must be non-null, or addView fails before bind runs.
        if (attachToParent) {
            parent.addView(view);
        }
        // bind runs after any attach, so a layout missing a child throws only after the view has
        // already been added to parent.
        return bind(view);
    }

    /**
     * Arguments arrive in the order bind passes them, which is the field order; each is stored as
     * given, with no null check, so only the annotations carry the non-null rule.
     */
    public BadgeBinding(@NonNull FrameLayout rootView,
                        @NonNull AppCompatImageView ivBadgeBgBorder,
                        @NonNull ConstraintLayout rootBadgeContainer,
                        @NonNull AppCompatImageView ivBadgeLeftIcon,
                        @NonNull AppCompatImageView ivBadgeLeftIconAnimation,
                        @NonNull AppCompatImageView ivBadgeBgSolid,
                        @NonNull View startDividerView,
                        @NonNull AppCompatTextView tvBadgeTitle) {
        this.rootView = rootView;
        this.badgeBorderBackground = ivBadgeBgBorder;
        this.badgeContainer = rootBadgeContainer;
        this.badgeLeftIcon = ivBadgeLeftIcon;
        this.badgeLeftIconAnimation = ivBadgeLeftIconAnimation;
        this.badgeSolidBackground = ivBadgeBgSolid;
        this.badgeStartDivider = startDividerView;
        this.badgeTitle = tvBadgeTitle;
    }

    /**
     * Binds a view_badge view tree.
     *
     * @throws NullPointerException if a required child view is missing
     */
    @NonNull
    public static BadgeBinding bind(@NonNull View view) {
        // Children are looked up in a fixed order, and the first lookup that returns null decides
        // which ID the exception names; e.g. a tree lacking both badge_container and badge_title
        // reports badge_container.
        @Nullable AppCompatImageView ivBadgeBgBorder = ViewBindings.findChildViewById(view, R.id.badge_borderBackground);
        if (ivBadgeBgBorder == null) {
            // getResourceName turns the numeric ID into its full resource name, so the message
            // points at the exact view entry.
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.badge_borderBackground));
        }

        @Nullable ConstraintLayout rootBadgeContainer = ViewBindings.findChildViewById(view, R.id.badge_container);
        if (rootBadgeContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.badge_container));
        }

        @Nullable AppCompatImageView ivBadgeLeftIcon = ViewBindings.findChildViewById(view, R.id.badge_leftIcon);
        if (ivBadgeLeftIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.badge_leftIcon));
        }

        @Nullable AppCompatImageView ivBadgeLeftIconAnimation =
                ViewBindings.findChildViewById(view, R.id.badge_leftIconAnimation);
        if (ivBadgeLeftIconAnimation == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.badge_leftIconAnimation));
        }

        @Nullable AppCompatImageView ivBadgeBgSolid = ViewBindings.findChildViewById(view, R.id.badge_solidBackground);
        if (ivBadgeBgSolid == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.badge_solidBackground));
        }

        @Nullable View startDividerView = ViewBindings.findChildViewById(view, R.id.badge_startDivider);
        if (startDividerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.badge_startDivider));
        }

        @Nullable AppCompatTextView tvBadgeTitle = ViewBindings.findChildViewById(view, R.id.badge_title);
        if (tvBadgeTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.badge_title));
        }

        // The cast happens only after all seven lookups succeed, so a root of the wrong type
        // throws ClassCastException rather than a missing-view error.
        return new BadgeBinding(
                (FrameLayout) view,
                ivBadgeBgBorder,
                rootBadgeContainer,
                ivBadgeLeftIcon,
                ivBadgeLeftIconAnimation,
                ivBadgeBgSolid,
                startDividerView,
                tvBadgeTitle);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        // Returns the FrameLayout stored at construction, which is the view passed to bind or
        // produced by inflate.
        return rootView;
    }
}
