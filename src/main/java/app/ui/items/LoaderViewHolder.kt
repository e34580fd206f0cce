/*
 * Inflates component_loader as a ProgressBar for loader items, adding no binding of its own.
 */
package app.ui.items

import android.view.ViewGroup
import android.widget.ProgressBar
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R

class LoaderViewHolder(parent: ViewGroup) : BaseViewHolder<ProgressBar, InlineLoaderVmi>(parent, R.layout.component_loader)
