/*
 * Attaches item decorations to a feed RecyclerView: an optional StickyHeaderDecoration, then one
 * DecorationDelegates composite holding spacing decorations. The sticky header gets two predicates
 * that look up each adapter position's view type. The composite combines a SpacingRules instance
 * with a ContextSpacingDecoration and, if asked, a SectionSpacingDecoration. The SpacingRules
 * instance comes from the builder that buildSpacingRules fills with per-view-type dimension
 * resources. When both are enabled, the sticky decoration is added to the RecyclerView before the
 * composite.
 */
package app.feed.decor

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import decorations.DecorationDelegates
import nz.co.obretor.news.R
import ui.stickyheader.ContextSpacingDecoration
import ui.stickyheader.SectionSpacingDecoration
import ui.stickyheader.SpacingRules
import ui.stickyheader.StickyHeaderDecoration

object FeedDecorations {

    /**
     * Each call adds new decorations and does not remove any already present, so calling it twice
     * on the same RecyclerView stacks a second set.
     */
    fun addDecorations(
            recyclerView: RecyclerView,
            stickyHeaders: Boolean,
            sectionSpacing: Boolean
        ) {

        if (stickyHeaders) {
            // The decoration gets the RecyclerView itself, a false flag and two position
            // predicates. Both predicates read the view type through recyclerView.adapter each
            // time they run, so they use whatever adapter is attached then, not the one present at
            // setup.
            recyclerView.addItemDecoration(
                StickyHeaderDecoration(
                    recyclerView,
                    false,
                    { position ->
                        recyclerView.adapter?.getItemViewType(position) == R.id.viewType_delineator
                    },
                    { position ->
                        val type = recyclerView.adapter?.getItemViewType(position)
                        // A new set is built on every call of this predicate. It lists the
                        // delineator type plus the ad and story-item types.
                        val excludedTypes = hashSetOf(
                            R.id.viewType_delineator,
                            R.id.viewType_storyItem_latest,
                            R.id.viewType_ad,
                            R.id.viewType_ad_taboola,
                            R.id.viewType_storyItem_basic,
                            R.id.viewType_storyItem_feature
                        )
                        // Worked cases: with no adapter the type is null, so the result is true.
                        // For viewType_ad it is false, and for viewType_heading_1 it is true. A
                        // delineator row passes the first predicate but gets false here.
                        !(type != null && excludedTypes.contains(type))
                    }
                )
            )
        }

        // Grouping the spacing decorations lets them go onto the RecyclerView as a single item
        // decoration. They are added to it in the order rules, context spacing, then section
        // spacing.
        val compositeDecoration = DecorationDelegates()
        val builder = buildSpacingRules(recyclerView.context, stickyHeaders)
        // build() runs here on the builder returned by buildSpacingRules, so the composite
        // receives the finished rules object, not the builder.
        compositeDecoration.add(builder.build())
        compositeDecoration.add(ContextSpacingDecoration(recyclerView.context))
        // Section spacing depends only on this flag and is independent of stickyHeaders.
        if (sectionSpacing) {
            compositeDecoration.add(SectionSpacingDecoration(recyclerView.context))
        }
        // The composite goes in after the sticky header decoration, so the RecyclerView keeps that
        // order of addition when both are present.
        recyclerView.addItemDecoration(compositeDecoration)
    }

    /**
     * Returns the builder unbuilt, so a caller can append further rules before calling build().
     * The builder receives context.resources, and every spacing argument is a dimen resource id
     * rather than a pixel count. The three defaults are set first, and per-type rules follow.
     */
    fun buildSpacingRules(context: Context, stickyHeaders: Boolean): SpacingRules.SpacingRuleBuilder =
        SpacingRules.SpacingRuleBuilder(context.resources)
            .defaultHorizontalSpacing(R.dimen.padding_16)
            .defaultVerticalSpacing(R.dimen.padding_8)
            .defaultSameTypeSpacing(R.dimen.padding_8)
            .rule(R.id.viewType_ad, verticalSpacing = R.dimen.padding_40)
            .rule(R.id.viewType_ad_taboola, verticalSpacing = R.dimen.padding_40)
            .rule(R.id.viewType_breaking, R.dimen.padding_none, R.dimen.padding_none, R.dimen.padding_none)
            .rule(R.id.viewType_bullets, verticalSpacing = R.dimen.padding_16, sameTypeSpacing = R.dimen.padding_8)
            .rule(R.id.viewType_button_primary, verticalSpacing = R.dimen.padding_32)
            .rule(R.id.viewType_endWatermark, verticalSpacing = R.dimen.padding_56)
            .rule(R.id.viewType_heading_1, R.dimen.padding_32, R.dimen.padding_32)
            .rule(R.id.viewType_heading_2, R.dimen.padding_32, R.dimen.padding_32)
            .rule(R.id.viewType_heading_3, R.dimen.padding_32, R.dimen.padding_32)
            .rule(R.id.viewType_heading_4, R.dimen.padding_32, R.dimen.padding_32)
            .rule(R.id.viewType_heading_5, R.dimen.padding_32, R.dimen.padding_32)
            .rules(
                listOf(R.id.viewType_image, R.id.viewType_video),
                verticalSpacing = R.dimen.padding_32,
                sameTypeSpacing = R.dimen.padding_16
            )
            .rule(R.id.viewType_live, R.dimen.padding_none, R.dimen.padding_none, R.dimen.padding_none)
            .rule(R.id.viewType_quote, verticalSpacing = R.dimen.padding_32, sameTypeSpacing = R.dimen.padding_16)
            .rule(R.id.viewType_relatedArticles, verticalSpacing = R.dimen.padding_40)
            .rule(R.id.viewType_oEmbed, R.dimen.padding_16, R.dimen.padding_32, R.dimen.padding_16)
            .rule(R.id.viewType_sectionHeading, R.dimen.padding_8, R.dimen.padding_32) {
                // Inside the section heading rule, heading_1 is paired with padding_16, while the
                // hero group, feature and hero types are paired with padding_none.
                sibling(R.id.viewType_heading_1, R.dimen.padding_16)
                sibling(R.id.viewType_storyItems_heroGroup, R.dimen.padding_none)
                sibling(R.id.viewType_storyItem_feature, R.dimen.padding_none)
                sibling(R.id.viewType_storyItem_hero, R.dimen.padding_none)
            }
            .rule(R.id.viewType_sectionFooter, R.dimen.padding_none, R.dimen.padding_none, R.dimen.padding_none)
            .rule(R.id.viewType_articleTopper_basic, R.dimen.padding_none, R.dimen.padding_none, R.dimen.padding_none)
            .rule(R.id.viewType_articleTopper_video, R.dimen.padding_none, R.dimen.padding_16)
            .rule(R.id.viewType_articleTopper_gallery, R.dimen.padding_none, R.dimen.padding_16)
            .rule(R.id.viewType_authorDetails, R.dimen.padding_none, R.dimen.padding_16)
            .rule(R.id.viewType_liveblogTopper_basic, R.dimen.padding_none, R.dimen.padding_none, R.dimen.padding_none)
            .rule(R.id.viewType_liveblogTopper_video, R.dimen.padding_none, R.dimen.padding_none, R.dimen.padding_none)
            .rule(R.id.viewType_category_topStories, R.dimen.padding_none, R.dimen.padding_16) {
                // All three paired types get padding_none. Live and breaking also have their own
                // all-none rules, and authorDetails has none and 16.
                sibling(R.id.viewType_live, R.dimen.padding_none)
                sibling(R.id.viewType_breaking, R.dimen.padding_none)
                sibling(R.id.viewType_authorDetails, R.dimen.padding_none)
            }
            .rule(R.id.viewType_storyItem_hero, R.dimen.padding_none, R.dimen.padding_12) {
                // Hero, hero group and feature each pair with sectionHeading at padding_none. This
                // mirrors sectionHeading's own entries for those same types, so the pairing is set
                // from both sides.
                sibling(R.id.viewType_sectionHeading, R.dimen.padding_none)
            }
            .rule(R.id.viewType_storyItems_heroGroup, R.dimen.padding_none, R.dimen.padding_12) {
                sibling(R.id.viewType_sectionHeading, R.dimen.padding_none)
            }
            .rule(R.id.viewType_storyItems_lifeGroup, R.dimen.padding_none, R.dimen.padding_32) {
                // The life group is the one story group whose sectionHeading pairing is not none
                // (padding_24). It also pairs with tags at padding_28.
                sibling(R.id.viewType_sectionHeading, R.dimen.padding_24)
                sibling(R.id.viewType_tags, R.dimen.padding_28)
            }
            .rule(R.id.viewType_storyItem_feature, verticalSpacing = R.dimen.padding_16) {
                sibling(R.id.viewType_sectionHeading, R.dimen.padding_none)
            }
            .rule(
                R.id.viewType_storyItem_basic,
                verticalSpacing = R.dimen.padding_16,
                sameTypeSpacing = R.dimen.padding_none
            ) {
                // The ad pairings use padding_40, the same value as the ads' own verticalSpacing.
                // The larger story types and sectionHeading pair at padding_none.
                sibling(R.id.viewType_ad, R.dimen.padding_40)
                sibling(R.id.viewType_ad_taboola, R.dimen.padding_40)
                sibling(R.id.viewType_storyItem_feature, R.dimen.padding_none)
                sibling(R.id.viewType_storyItem_hero, R.dimen.padding_none)
                sibling(R.id.viewType_storyItems_heroGroup, R.dimen.padding_none)
                sibling(R.id.viewType_sectionHeading, R.dimen.padding_none)
            }
            .rule(
                R.id.viewType_storyItem_latest,
                verticalSpacing = R.dimen.padding_16,
                sameTypeSpacing = R.dimen.latestStory_verticalSpacing
            ) {
                // Latest stories also take padding_40 next to ads, plus padding_40 next to the
                // top-stories category block.
                sibling(R.id.viewType_ad, R.dimen.padding_40)
                sibling(R.id.viewType_ad_taboola, R.dimen.padding_40)
                sibling(R.id.viewType_category_topStories, R.dimen.padding_40)
            }
            .rule(R.id.viewType_storyItem_popular, verticalSpacing = R.dimen.padding_12, sameTypeSpacing = R.dimen.padding_4)
            .rule(
                R.id.viewType_story_text,
                verticalSpacing = R.dimen.padding_32,
                sameTypeSpacing = R.dimen.padding_16
            ) {
                // Body text pairs with every heading level at padding_12, whereas the heading
                // rules themselves use padding_32 for their first two values.
                sibling(R.id.viewType_heading_1, R.dimen.padding_12)
                sibling(R.id.viewType_heading_3, R.dimen.padding_12)
                sibling(R.id.viewType_heading_2, R.dimen.padding_12)
                sibling(R.id.viewType_heading_4, R.dimen.padding_12)
                sibling(R.id.viewType_heading_5, R.dimen.padding_12)
                // Text next to the basic or video article topper pairs at padding_24.
                sibling(R.id.viewType_articleTopper_basic, R.dimen.padding_24)
                sibling(R.id.viewType_articleTopper_video, R.dimen.padding_24)
            }
            .rule(R.id.viewType_intro_text, verticalSpacing = R.dimen.padding_32, sameTypeSpacing = R.dimen.padding_16)
            .rule(
                R.id.viewType_tags,
                verticalSpacing = R.dimen.padding_16,
                sameTypeSpacing = R.dimen.padding_none
            ) {
                sibling(R.id.viewType_sectionHeading, R.dimen.padding_8)
            }
            .rule(R.id.viewType_socialVideos, R.dimen.padding_8, R.dimen.padding_48)
            .rule(R.id.viewType_latestVideo, R.dimen.padding_8, R.dimen.padding_48)
            .rule(R.id.viewType_inDepth_home, R.dimen.padding_none, R.dimen.padding_48) {
                sibling(R.id.viewType_sectionHeading, R.dimen.padding_none)
            }
            .rule(R.id.viewType_delineator, R.dimen.padding_none, R.dimen.padding_16) {
                // The delineator names the top-stories type at padding_32, while the top-stories
                // rule has no entry naming the delineator.
                sibling(R.id.viewType_category_topStories, R.dimen.padding_32)
            }
            .rule(R.id.viewType_rawHtml, R.dimen.padding_16, R.dimen.padding_16, R.dimen.padding_8) {
                // Raw HTML and multi-column raw HTML name each other at padding_8, so this pairing
                // is set in both directions.
                sibling(R.id.viewType_multiColumnRawHtml, R.dimen.padding_8)
                sibling(R.id.viewType_relatedArticles, R.dimen.padding_32)
            }
            .rule(R.id.viewType_multiColumnRawHtml, R.dimen.padding_16, R.dimen.padding_16, R.dimen.padding_8) {
                sibling(R.id.viewType_rawHtml, R.dimen.padding_8)
            }
            .rule(R.id.viewType_search_header, R.dimen.padding_16, R.dimen.padding_16, R.dimen.padding_16) {
                // The search header's only pairing is with raw HTML, at padding_8.
                sibling(R.id.viewType_rawHtml, R.dimen.padding_8)
            }
            .rule(R.id.viewType_search_result, R.dimen.padding_16, R.dimen.padding_16, R.dimen.padding_none)
            .rule(R.id.viewType_search_message, R.dimen.padding_none, R.dimen.padding_none, R.dimen.padding_none)
}
