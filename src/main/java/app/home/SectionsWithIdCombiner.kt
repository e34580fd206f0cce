/*
 * Combines a pair of full and bottom-navigation section lists with an id into one value, matching
 * the arguments SectionsFilterUpdate is built from.
 */
package app.home

import io.reactivex.functions.BiFunction
import nz.co.obretor.news.data.model.SectionInfo

object SectionsWithIdCombiner : BiFunction<Pair<List<SectionInfo>, List<SectionInfo.Section>>, String?, Pair<Pair<List<SectionInfo>, List<SectionInfo.Section>>, String?>> {
    override fun apply(sections: Pair<List<SectionInfo>, List<SectionInfo.Section>>, s: String) =
        sections to s
}
