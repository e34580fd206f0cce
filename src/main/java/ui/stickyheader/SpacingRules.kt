package ui.stickyheader

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import decorations.DecorationDelegates

/**
 * Spacing between list rows by view type. Each row gets its horizontal spacing at both sides and,
 * below a previous row, a top gap: the spacing set for that pair of view types (either way round),
 * else the same-type spacing when both rows share a view type, else the row's vertical spacing.
 * All sizes are dimen resource ids.
 */
class SpacingRules private constructor(
    private val resources: Resources,
    @DimenRes private val defaultHorizontal: Int?,
    @DimenRes private val defaultVertical: Int?,
    @DimenRes private val defaultSameType: Int?,
    private val rules: Map<Int, Rule>,
) : DecorationDelegates.OffsetsDelegate {

    class Rule(
        @DimenRes val horizontalSpacing: Int?,
        @DimenRes val verticalSpacing: Int?,
        @DimenRes val sameTypeSpacing: Int?,
        val siblings: Map<Int, Int>,
    )

    /** Gaps between a row and particular neighbouring view types. */
    class Siblings {
        internal val spacings = mutableMapOf<Int, Int>()

        fun sibling(@IdRes viewType: Int, @DimenRes spacing: Int) {
            spacings[viewType] = spacing
        }
    }

    class SpacingRuleBuilder(private val resources: Resources) {
        private var defaultHorizontal: Int? = null
        private var defaultVertical: Int? = null
        private var defaultSameType: Int? = null
        private val rules = mutableMapOf<Int, Rule>()

        fun defaultHorizontalSpacing(@DimenRes spacing: Int) = apply { defaultHorizontal = spacing }

        fun defaultVerticalSpacing(@DimenRes spacing: Int) = apply { defaultVertical = spacing }

        fun defaultSameTypeSpacing(@DimenRes spacing: Int) = apply { defaultSameType = spacing }

        fun rule(
            @IdRes viewType: Int,
            @DimenRes horizontalSpacing: Int? = null,
            @DimenRes verticalSpacing: Int? = null,
            @DimenRes sameTypeSpacing: Int? = null,
            siblings: Siblings.() -> Unit = {},
        ) = apply {
            // A second rule for the same view type replaces the first one entirely, siblings
            // included.
            rules[viewType] = Rule(horizontalSpacing, verticalSpacing, sameTypeSpacing, Siblings().apply(siblings).spacings)
        }

        fun rules(
            viewTypes: List<Int>,
            @DimenRes horizontalSpacing: Int? = null,
            @DimenRes verticalSpacing: Int? = null,
            @DimenRes sameTypeSpacing: Int? = null,
            siblings: Siblings.() -> Unit = {},
        ) = apply {
            // Every listed type gets the same spacings. The siblings block runs once per type, so
            // each rule has its own map.
            viewTypes.forEach { rule(it, horizontalSpacing, verticalSpacing, sameTypeSpacing, siblings) }
        }

        /**
         * The rules are copied, so later builder calls do not change a built instance.
         */
        fun build(): SpacingRules = SpacingRules(resources, defaultHorizontal, defaultVertical, defaultSameType, rules.toMap())
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
        current: RecyclerView.ViewHolder, position: Int, previous: RecyclerView.ViewHolder?,
        previousPosition: Int?, next: RecyclerView.ViewHolder?, nextPosition: Int?, isLast: Boolean
    ) {
        // Without an adapter, the offsets are left untouched.
        val adapter = parent.adapter ?: return
        val type = adapter.getItemViewType(position)
        val rule = rules[type]

        val horizontal = px(rule?.horizontalSpacing ?: defaultHorizontal)
        // The offsets are assigned, not added, so any left and right offsets set earlier are
        // replaced.
        outRect.left = horizontal
        outRect.right = horizontal

        // The first row has no previous row and gets no top gap.
        if (previousPosition != null) {
            val previousType = adapter.getItemViewType(previousPosition)
            // Lookup order: this row's sibling entry for the previous type, then the previous
            // row's entry for this type, then the same-type spacing or the vertical spacing. Each
            // of the last two falls back to its default.
            val top = rule?.siblings?.get(previousType)
                ?: rules[previousType]?.siblings?.get(type)
                ?: if (previousType == type) rule?.sameTypeSpacing ?: defaultSameType
                else rule?.verticalSpacing ?: defaultVertical
            // When nothing is set at any level, the gap is 0.
            outRect.top = px(top)
        }
    }

    /**
     * A null dimen gives 0 px.
     */
    private fun px(@DimenRes dimen: Int?): Int = dimen?.let { resources.getDimensionPixelSize(it) } ?: 0
}
