/*
 * Defines a Room table row marking a live stream as dismissed; the primary key allows one row per
 * stream id, stored with its dismissal time.
 */
package nz.co.obretor.news.data.source.persistence.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import org.threeten.bp.ZonedDateTime

@Entity(
    tableName = "dismissed_live",
    primaryKeys = ["id"]
)
data class LiveStreamDismissData(
    @ColumnInfo(name = "id")
    val id: String,

    @ColumnInfo(name = "date")
    val dateDismissed: ZonedDateTime
)
