package app.home

import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.SectionInfo

/**
 * Pairs the sections with the position of the section whose id matches.
 */
object SectionIndexWithIdMapper : Function<Pair<String?, List<SectionInfo.Section>>, Pair<List<SectionInfo.Section>, Int>> {
    /**
     * Returns -1 for the index when no id matches, including when the id is null and no section
     * has a null id.
     */
    override fun apply(p: Pair<String?, List<SectionInfo.Section>>): Pair<List<SectionInfo.Section>, Int> =
        p.second to p.second.indexOfFirst {
            it.id == p.first
        }
}
