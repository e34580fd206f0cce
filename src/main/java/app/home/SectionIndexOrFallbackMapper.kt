package app.home

import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.SectionInfo

/**
 * Pairs the sections with the position of the section whose id matches.
 *
 * We will select position 0 if the section could not be found.
 */
object SectionIndexOrFallbackMapper : Function<Pair<String?, List<SectionInfo.Section>>, Pair<List<SectionInfo.Section>, Int>> {
    /**
     * Example: with three sections and no match, indexOfFirst gives -1, which becomes 0; an empty
     * list also gives 0, an index that does not exist.
     */
    override fun apply(it: Pair<String?, List<SectionInfo.Section>>) =
        it.second to (it.second.indexOfFirst { s ->
            s.id == it.first
        }.takeIf {
                        index ->
                        index != -1
                    }
                    ?: 0)
}
