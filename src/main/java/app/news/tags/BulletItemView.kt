/*
 * Shows one bullet-list row: a marker, linkable text and a start margin for its nesting level. It
 * is inflated from a fixed layout with large text styling.
 */
package app.news.tags

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import nz.co.obretor.news.R
import ui.view.applyStyle
import ui.view.setMargins

class BulletItemView: ConstraintLayout {
  constructor(context: Context, attrs: AttributeSet? = null): super(context, attrs) {
    val view = LayoutInflater.from(context).inflate(R.layout.view_bullet_item, this)
    view.applyStyle(styleRes = R.style.Text_Text_Large)
  }

  fun setIndentation(indent: Int) {
    val layout = findViewById<ConstraintLayout>(R.id.bullet_item_container)!!
    // Level 1 or below gets no margin, and each extra level adds twice padding_12; for example,
    // indent 3 gives a margin of four padding_12 widths.
    val indentation = indent.coerceAtLeast(1) - 1
    val indentWidth = (layout.resources.getDimensionPixelSize(R.dimen.padding_12) * 2) * indentation
    layout.setMargins(start = indentWidth)
  }

  fun setMarker(marker: CharSequence) {
    findViewById<TextView>(R.id.bullet_item_marker)!!.text = marker
  }

  fun setText(bulletItemText: CharSequence) {
    val view = findViewById<AppCompatTextView>(R.id.bullet_item_text)!!
    view.text = bulletItemText
    // LinkMovementMethod makes link spans in the text clickable.
    view.movementMethod = LinkMovementMethod()
  }
}
