/*
 * Plain text feed item whose layout id is chosen by the caller; isNested selects the smaller side
 * margin.
 */
package app.ui.items

data class TextVmi(
    override val layoutResId: Int,
    override val text: CharSequence,
    override val isDarkTheme: Boolean = false,
    val isNested: Boolean = false
) : DiffableVmi
