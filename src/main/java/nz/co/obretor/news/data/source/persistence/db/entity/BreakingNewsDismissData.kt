/*
 * Defines a Room table row marking a breaking-news story as dismissed; the primary key allows one
 * row per story id, stored with its dismissal time.
 */
package nz.co.obretor.news.data.source.persistence.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import org.threeten.bp.ZonedDateTime

@Entity(
    tableName = "dismissed_news",
    primaryKeys = ["id"],
)
data class BreakingNewsDismissData(
    @ColumnInfo(name = "id")
    val storyId: String,

    @ColumnInfo(name = "date")
    val dateDismissed: ZonedDateTime
)
