/*
 * Returns the position of the first entry, cast to Section, whose id equals the pair's id, or -1
 * if none does.
 */
package app.home

import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.SectionInfo

object IndexOfSectionMapper : Function<Pair<String?, List<SectionInfo>>, Int> {
    override fun apply(p: Pair<String?, List<SectionInfo>>): Int =
        p.second.indexOfFirst { (it as? SectionInfo.Section)?.id == p.first }
}
