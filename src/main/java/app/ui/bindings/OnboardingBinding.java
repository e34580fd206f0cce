/*
 * Gives typed access to the onboarding screen: a ConstraintLayout root and ten children found by
 * ID, among them two dot images, a logo, title and subtitle texts, continue and later controls, a
 * close image, a bottom sheet view and a topics list. bind looks each child up in turn inside a
 * labeled block. The first failed lookup breaks out with its ID recorded, and the code after the
 * block turns that ID into a NullPointerException message. When every lookup succeeds the block
 * returns the finished binding, so the throw is reached only on failure.
 */
package app.ui.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nz.co.obretor.news.R;

/**
 * View binding for the onboarding screen.
 */
public final class OnboardingBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView dotOne;

    @NonNull
    public final AppCompatImageView dotTwo;

    @NonNull
    public final AppCompatImageView introLogo;

    @NonNull
    public final View onboardingBottomSheet;

    @NonNull
    public final AppCompatImageView onboardingClose;

    @NonNull
    public final AppCompatButton onboardingContinue;

    @NonNull
    public final AppCompatTextView onboardingLater;

    @NonNull
    public final AppCompatTextView onboardingSubtitle;

    @NonNull
    public final AppCompatTextView onboardingTitle;

    @NonNull
    public final RecyclerView onboardingTopics;

    /**
     * Each argument is stored as given; the first three parameters, ivDot1, ivDot2 and ivLogo, map
     * to dotOne, dotTwo and introLogo in that order.
     */
    public OnboardingBinding(@NonNull ConstraintLayout rootView,
                             @NonNull AppCompatImageView ivDot1,
                             @NonNull AppCompatImageView ivDot2,
                             @NonNull AppCompatImageView ivLogo,
                             @NonNull View onboardingBottomSheet,
                             @NonNull AppCompatImageView onboardingClose,
                             @NonNull AppCompatButton onboardingContinue,
                             @NonNull AppCompatTextView onboardingLater,
                             @NonNull AppCompatTextView onboardingSubtitle,
                             @NonNull AppCompatTextView onboardingTitle,
                             @NonNull RecyclerView onboardingTopics) {
        this.rootView = rootView;
        this.dotOne = ivDot1;
        this.dotTwo = ivDot2;
        this.introLogo = ivLogo;
        this.onboardingBottomSheet = onboardingBottomSheet;
        this.onboardingClose = onboardingClose;
        this.onboardingContinue = onboardingContinue;
        this.onboardingLater = onboardingLater;
        this.onboardingSubtitle = onboardingSubtitle;
        this.onboardingTitle = onboardingTitle;
        this.onboardingTopics = onboardingTopics;
    }

    /**
     * Binds the onboarding view tree.
     *
     * @throws NullPointerException if a required child view is missing
     */
    @NonNull
    public static OnboardingBinding bind(@NonNull View view) {
        // Declared outside the block so its last value is still in scope for the throw after it;
        // definite assignment holds because the first step inside the block assigns it before any
        // break can happen.
        int id;

        // Leaving this block means a required child view is missing; id holds its ID.
        missingView:
        {
            // Each step assigns id before its lookup, so on a break id names exactly the missing
            // view; e.g. if dot_one and dot_two are found but intro_logo is not, id is
            // R.id.intro_logo when control leaves the block.
            id = R.id.dot_one;
            AppCompatImageView ivDot1 = ViewBindings.findChildViewById(view, id);
            if (ivDot1 == null) break missingView;

            id = R.id.dot_two;
            AppCompatImageView ivDot2 = ViewBindings.findChildViewById(view, id);
            if (ivDot2 == null) break missingView;

            id = R.id.intro_logo;
            AppCompatImageView ivLogo = ViewBindings.findChildViewById(view, id);
            if (ivLogo == null) break missingView;

            id = R.id.onboarding_bottom_sheet;
            View onboardingBottomSheet = ViewBindings.findChildViewById(view, id);
            if (onboardingBottomSheet == null) break missingView;

            id = R.id.onboarding_close;
            AppCompatImageView onboardingClose = ViewBindings.findChildViewById(view, id);
            if (onboardingClose == null) break missingView;

            id = R.id.onboarding_continue;
            AppCompatButton onboardingContinue = ViewBindings.findChildViewById(view, id);
            if (onboardingContinue == null) break missingView;

            id = R.id.onboarding_later;
            AppCompatTextView onboardingLater = ViewBindings.findChildViewById(view, id);
            if (onboardingLater == null) break missingView;

            id = R.id.onboarding_subtitle;
            AppCompatTextView onboardingSubtitle = ViewBindings.findChildViewById(view, id);
            if (onboardingSubtitle == null) break missingView;

            id = R.id.onboarding_title;
            AppCompatTextView onboardingTitle = ViewBindings.findChildViewById(view, id);
            if (onboardingTitle == null) break missingView;

            id = R.id.onboarding_topics;
            RecyclerView onboardingTopics = ViewBindings.findChildViewById(view, id);
            if (onboardingTopics == null) break missingView;

            // The cast to ConstraintLayout happens here, after all ten lookups, so a root of the
            // wrong type throws ClassCastException only when every child exists.
            return new OnboardingBinding(
                    (ConstraintLayout) view,
                    ivDot1, ivDot2, ivLogo,
                    onboardingBottomSheet, onboardingClose, onboardingContinue,
                    onboardingLater, onboardingSubtitle, onboardingTitle, onboardingTopics);
        }

        // Reached only through a break; getResourceName gives the readable resource name of the
        // missing ID for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
