/*
 * Home section adapter that creates its view holders through the given factory reference.
 */
package nz.co.obretor.news.ui.home

import adapters.SectionAdapter as ItemAdapter

class SectionAdapter(viewHolderFactory: ViewHolderFactoryRef) :
    ItemAdapter(createViewHolder = viewHolderFactory)
